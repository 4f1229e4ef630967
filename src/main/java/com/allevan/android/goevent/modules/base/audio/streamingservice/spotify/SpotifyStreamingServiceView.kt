/*
 * Extends the Spotify service with a screen that switches between connect and connected states.
 * refresh reads isConnected() and either shows the top label alone, or shows the bottom label with
 * a themed, uppercased connect button. That button is wired to the store-page click listener.
 * showConnected forces the connected look and also centres the logo.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.gcframework.util.ViewUtils
import com.allevan.android.goevent.goframework.manager.FontManager
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R

class SpotifyStreamingServiceView(private val activity2: FragmentActivity, settings: PlayerManager?)
    : SpotifyStreamingService(activity2, settings) {

    /**
     * Returns the same activity that was given to the superclass, but from this class's own field.
     */
    override fun getActivity(): FragmentActivity? = activity2


    override fun refresh() {
        val mainButton = rootView?.findViewById<Button>(R.id.audioplayer_streaming_service_button)
        if (mainButton != null) {
            mainButton.setTextColor(Color.WHITE)
        }


        val logo: ImageView? = rootView?.findViewById(R.id.logo)
        // The logo is set in both states.
        logo?.setImageDrawable(getStreamingLogo())


        val sponsorTop = rootView?.findViewById<TextView>(R.id.top_sponsor_label)
        val sponsorBottom = rootView?.findViewById<TextView>(R.id.bottom_sponsor_label)
        if (isConnected()) {
            mainButton?.visibility = View.GONE
            sponsorBottom?.visibility = View.GONE

            sponsorTop?.visibility = View.VISIBLE
            sponsorTop?.text = ConfigManager.getInstance(getActivity()).getString(110003)
        } else {
            sponsorTop?.visibility = View.GONE
            sponsorBottom?.visibility = View.VISIBLE
            sponsorBottom?.text = ConfigManager.getInstance(getActivity()).getString(110004)


            // Setup Button
            var label: String = ConfigManager.getInstance(getActivity()).getString(123) // generic_connect
            // uppercase() uses invariant rules, so the label's casing does not vary with the
            // device language.
            label = label.uppercase()
            FontManager.setKernedText(label, mainButton)
            // Tints the button with the theme's button colour, while its text colour was already
            // forced to white above.
            ViewUtils.tintBackground(mainButton, ThemeManager.getInstance(getActivity()).buttonColor)

            // Setup listener
            mainButton?.setOnClickListener(getClickListener())
        }
    }


    override fun showConnected() {
        val mainButton = rootView?.findViewById<Button>(R.id.audioplayer_streaming_service_button)
        val logo: ImageView? = rootView?.findViewById(R.id.logo)
        val sponsorTop = rootView?.findViewById<TextView>(R.id.top_sponsor_label)
        val sponsorBottom = rootView?.findViewById<TextView>(R.id.bottom_sponsor_label)


        (logo?.layoutParams as LinearLayout.LayoutParams).apply {
            // Only showConnected centres the logo; refresh never resets this gravity, so the logo
            // stays centred after a later refresh.
            gravity = Gravity.CENTER
        }

        mainButton?.visibility = View.GONE
        sponsorBottom?.visibility = View.GONE
        sponsorTop?.visibility = View.VISIBLE
        sponsorTop?.text = ConfigManager.getInstance(getActivity()).getString(110003)

    }

}
