package com.allevan.android.goevent.goframework

import androidx.fragment.app.Fragment
import com.allevan.android.goevent.gcframework.GCFragmentActivity
import com.allevan.android.goevent.goframework.manager.ThemeManager

/**
 * Gives a screen the theme's background when its activity does not draw one behind it.
 */
object FastBackgroundDrawing {

    fun enable(fragment: Fragment) {
        val activity = fragment.activity as? GCFragmentActivity ?: return
        if (activity.onFastBackgroundDrawingRequested()) {
            fragment.view?.setBackgroundColor(ThemeManager.getInstance(activity).getColor("application_general_background"))
        }
    }
}
