package com.allevan.android.goevent.goframework

import android.content.Context
import android.view.View
import com.allevan.android.goevent.goframework.manager.ThemeManager

/**
 * Gives a content view the theme's background.
 */
object GOViewDecorator {

    @JvmStatic
    fun decorate(view: View?, context: Context) {
        view?.setBackgroundColor(ThemeManager.getInstance(context).getColor("application_general_background"))
    }
}
