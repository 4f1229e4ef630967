package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.content.Context
import android.view.View
import com.allevan.android.goevent.goframework.manager.ReminderManager
import net.pelvevik.androidcolocator.onboarding.FormData
import net.pelvevik.androidcolocator.onboarding.NotificationOnboardingFragment

/**
 * The notification step opened from the settings: the toggle shows the current choice, and there
 * is nothing to skip, so only the positive button is shown.
 */
class AlternateNotificationOnboardingView(
    fragment: NotificationOnboardingFragment,
    context: Context
) : NotificationOnboardingView(fragment, context) {

    override fun isToggleChecked(): Boolean = ReminderManager.getInstance(context).isEnabled

    override fun createContent(): FormData {
        val content = super.createContent()
        return FormData(
            primaryButtonText = content.primaryButtonText,
            secondaryButtonVisibility = View.GONE,
            tertiaryButtonVisibility = View.GONE,
            titleColor = content.titleColor,
            bodyTextColor = content.bodyTextColor,
            buttonTextColor = content.buttonTextColor
        )
    }
}
