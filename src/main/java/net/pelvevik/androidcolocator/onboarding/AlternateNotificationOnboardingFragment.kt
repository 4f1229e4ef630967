/*
 * Shows the notification step with AlternateNotificationOnboardingView instead of the parent's
 * view, keeping the parent's opt-in saving and proceed logic, which reach the view through
 * notificationOnboardingView.
 */
package net.pelvevik.androidcolocator.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.modules.base.onboarding.step.view.AlternateNotificationOnboardingView

class AlternateNotificationOnboardingFragment : NotificationOnboardingFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context?.let {
            notificationOnboardingView = AlternateNotificationOnboardingView(this, it)
        }

        notificationOnboardingView.render()

        return notificationOnboardingView
    }
}
