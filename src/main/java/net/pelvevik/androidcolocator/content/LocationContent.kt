package net.pelvevik.androidcolocator.content

import android.content.Context
import android.view.View
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import net.pelvevik.androidcolocator.onboarding.FormData

/**
 * The page of the location step. showGps marks the settings-style page, shown when the system
 * prompt will not appear again and the positive button opens the app settings instead.
 */
class LocationContent(context: Context, val showGps: Boolean) : FormData(
    primaryButtonText = ConfigManager.getInstance(context).getString(100),
    secondaryButtonText = ConfigManager.getInstance(context).getString(101),
    tertiaryButtonVisibility = View.GONE,
    titleColor = ThemeManager.getInstance(context).getColor("onboarding_main_color"),
    bodyTextColor = ThemeManager.getInstance(context).getColor("onboarding_main_color"),
    buttonTextColor = ThemeManager.getInstance(context).getColor("onboarding_main_color")
)
