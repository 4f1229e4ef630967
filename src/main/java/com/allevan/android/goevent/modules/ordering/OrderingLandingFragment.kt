/*
 * Shows the ordering tab as a container whose content is one of two child fragments. The choice
 * depends on a stored flag that records whether the user has confirmed the ordering intro dialog.
 * The default child reports info clicks, which open a confirm dialog built from config strings.
 * Confirming saves the flag and calls openOrdering. The menu bar is set up again on view creation,
 * resume and activation, so the centered title and the right button come back whenever the
 * fragment returns.
 */
package com.allevan.android.goevent.modules.ordering

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.allevan.android.goevent.gcframework.ContainerFragment
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.common.PreferenceKeys

class OrderingLandingFragment : ContainerFragment() {

    /**
     * Both children are created once per container instance, so switching between them reuses the
     * same fragment objects.
     */
    private val defaultView = OrderingDefaultFragment()
    private val landingView = OrderingSwitcherFragment()

    /**
     * The flag is written before openOrdering so that later getContentFragment calls return
     * landingView. The di and i arguments are unused.
     */
    private fun onOrderingConfirmed(builder: AlertDialog.Builder, di: DialogInterface, i: Int) {
        builder.context.let { context ->
            val preferences = PreferenceStore("goevent", context)
            preferences.edit().putBoolean(PreferenceKeys.orderingLandingShownKey(), true).apply()
            openOrdering()
        }
    }

    private fun onDialogDismissed(di: DialogInterface, i: Int) = Unit

    /**
     * Returns null when the fragment is not attached to an activity. In that case onInfoClicked
     * shows nothing.
     */
    private fun createDialog(): AlertDialog? {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val configManager = ConfigManager.getInstance(it)
            builder.setTitle(configManager.getString(250017))
            builder.setMessage(configManager.getString(250018))
            builder.setPositiveButton(configManager.getString(125)) { di, i -> onOrderingConfirmed(builder, di, i) }
            builder.setNegativeButton(configManager.getString(126)) { di, i -> onDialogDismissed(di, i) }
            builder.create()
        }
    }

    private fun onInfoClicked(view: View) {
        createDialog()?.show()
    }

    override fun getContentFragment(): GOBaseFragment {
        // prefs is null when there is no context. The == true test below then falls back to
        // defaultView, as it does for a missing or false flag.
        val prefs = context?.let {
            PreferenceStore("goevent", it).getBoolean(
                PreferenceKeys.orderingLandingShownKey(), false
            )
        }

        return if (prefs == true)
            landingView
        else
            defaultView
    }

    private fun updateMenuBar() {
        menuBar?.getRightMenuButton()?.visibility = View.VISIBLE
        menuBar?.let { appBar ->
            appBar.setCenterView(TextView(context).apply {
                text = ConfigManager.getInstance(context)
                    .getString(ConfigManager.StringKey.ordering_majority_ordering_title)

                // The one-argument setTextAppearance exists only from API 23 (M). Older devices
                // need the variant that takes a context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(R.style.FontTextReading_Bold)
                } else {
                    setTextAppearance(
                        context,
                        R.style.FontTextReading_Bold
                    )
                }
                setTextColor(
                    ThemeManager.getInstance(context).getColor("button_text")

                )
            })
        }
    }

    override fun onFragmentActive() {
        super.onFragmentActive()
        updateMenuBar()
    }

    override fun onResume() {
        super.onResume()
        updateMenuBar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultView.setOnInfoClickListener { v -> onInfoClicked(v) }
        updateMenuBar()
    }
}
