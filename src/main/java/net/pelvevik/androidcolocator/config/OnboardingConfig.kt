package net.pelvevik.androidcolocator.config

import net.pelvevik.androidcolocator.onboarding.BaseOnboardingFragment
import net.pelvevik.androidcolocator.onboarding.ConsentOnboardingFragment
import net.pelvevik.androidcolocator.onboarding.LocationOnboardingFragment
import net.pelvevik.androidcolocator.onboarding.NotificationOnboardingFragment
import net.pelvevik.androidcolocator.onboarding.PrivacyOnboardingFragment
import net.pelvevik.androidcolocator.onboarding.ShowClixOnboardingFragment

/**
 * The steps of the first-run onboarding, in the order they are shown; the onboarding screen skips
 * a step whose isOnboardingNeeded is false.
 */
open class OnboardingConfig {
    open fun createSteps(): List<BaseOnboardingFragment> =
        listOf(
            PrivacyOnboardingFragment(),
            LocationOnboardingFragment(),
            NotificationOnboardingFragment(),
            ConsentOnboardingFragment(),
            ShowClixOnboardingFragment()
        )
}
