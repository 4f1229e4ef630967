package net.pelvevik.androidcolocator.config

import net.pelvevik.androidcolocator.onboarding.AlternateNotificationOnboardingFragment
import net.pelvevik.androidcolocator.onboarding.BaseOnboardingFragment

/**
 * Onboarding opened from the settings: only the notification choices.
 */
class AlternateOnboardingConfig : OnboardingConfig() {
    override fun createSteps(): List<BaseOnboardingFragment> =
        listOf(AlternateNotificationOnboardingFragment())
}
