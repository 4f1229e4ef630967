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
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.StreamingSettings
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R

class SpotifyStreamingServiceView(private val activity2: FragmentActivity, settings: StreamingSettings?)
    : SpotifyStreamingService(activity2, settings) {

    override fun p(): FragmentActivity? = activity2


    override fun F() {
        val mainButton = w()?.findViewById<Button>(R.id.audioplayer_streaming_service_button)
        if (mainButton != null) {
            mainButton.setTextColor(Color.WHITE)
        }


        val logo: ImageView? = w()?.findViewById(R.id.logo)
        logo?.setImageDrawable(A())


        val sponsorTop = w()?.findViewById<TextView>(R.id.top_sponsor_label)
        val sponsorBottom = w()?.findViewById<TextView>(R.id.bottom_sponsor_label)
        if (d()) {
            mainButton?.visibility = View.GONE
            sponsorBottom?.visibility = View.GONE

            sponsorTop?.visibility = View.VISIBLE
            sponsorTop?.text = GOTextManager.from(p()).getString(110003)
        } else {
            sponsorTop?.visibility = View.GONE
            sponsorBottom?.visibility = View.VISIBLE
            sponsorBottom?.text = GOTextManager.from(p()).getString(110004)


            // Setup Button
            var label: String = GOTextManager.from(p()).getString(123) // generic_connect
            label = label.toUpperCase()
            FontManager.setKernedText(label, mainButton)
            ViewUtils.tintBackground(mainButton, ThemeManager.from(p()).buttonColor)

            // Setup listener
            mainButton?.setOnClickListener(z())
        }
    }


    override fun o() {
        val mainButton = w()?.findViewById<Button>(R.id.audioplayer_streaming_service_button)
        val logo: ImageView? = w()?.findViewById(R.id.logo)
        val sponsorTop = w()?.findViewById<TextView>(R.id.top_sponsor_label)
        val sponsorBottom = w()?.findViewById<TextView>(R.id.bottom_sponsor_label)


        (logo?.layoutParams as LinearLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
        }

        mainButton?.visibility = View.GONE
        sponsorBottom?.visibility = View.GONE
        sponsorTop?.visibility = View.VISIBLE
        sponsorTop?.text = GOTextManager.from(p()).getString(110003)

    }

}
