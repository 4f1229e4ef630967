package net.pelvevik.androidcolocator.content

import android.content.Context
import android.view.View
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import net.pelvevik.androidcolocator.onboarding.FormData

/**
 * The page of the Facebook sign-in step, with the buttons of the other onboarding steps.
 */
class FacebookContent(context: Context) : FormData(
    primaryButtonText = ConfigManager.getInstance(context).getString(100),
    secondaryButtonText = ConfigManager.getInstance(context).getString(101),
    tertiaryButtonVisibility = View.GONE,
    titleColor = ThemeManager.getInstance(context).getColor("onboarding_main_color"),
    bodyTextColor = ThemeManager.getInstance(context).getColor("onboarding_main_color"),
    buttonTextColor = ThemeManager.getInstance(context).getColor("onboarding_main_color")
)
