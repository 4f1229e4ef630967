package net.pelvevik.androidcolocator.onboardingpage

import android.content.Context
import android.view.View
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import net.pelvevik.androidcolocator.onboarding.FormData

/**
 * The page of the Deezer step: connect (generic_connect) or go on.
 */
class OnboardingHelper(context: Context) : FormData(
    primaryButtonText = ConfigManager.getInstance(context).getString(123),
    secondaryButtonText = ConfigManager.getInstance(context).getString(101),
    tertiaryButtonVisibility = View.GONE,
    titleColor = ThemeManager.getInstance(context).getColor("onboarding_main_color"),
    bodyTextColor = ThemeManager.getInstance(context).getColor("onboarding_main_color"),
    buttonTextColor = ThemeManager.getInstance(context).getColor("onboarding_main_color")
)
