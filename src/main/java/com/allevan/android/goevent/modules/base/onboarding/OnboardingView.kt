package com.allevan.android.goevent.modules.base.onboarding

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OnboardingBindingBase
import net.pelvevik.androidcolocator.config.OnboardingConfig
import net.pelvevik.androidcolocator.onboarding.BaseOnboardingFragment

/**
 * The onboarding screen: the logo, the current step in the pager frame, its page dots and the
 * footer. Steps come from the config in order; a step not needed on this device is skipped, and
 * after the last one the host (an OnboardingCallback) is told that onboarding is finished.
 */
internal class OnboardingView(
    context: Context,
    private val fragmentManager: FragmentManager,
    config: OnboardingConfig
) : FrameLayout(context) {

    private val binding: OnboardingBindingBase =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.onboarding, this, true)
    private val steps = config.createSteps()
    private var index = -1

    var currentFragment: BaseOnboardingFragment? = null
        private set

    init {
        binding.onboardingPageIndicator.setDotsCount(steps.size)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The first step is shown once the screen is set up; the host re-attaches this view on
        // every resume.
        if (index == -1) {
            advance()
        }
    }

    /** Shows the next needed step, or finishes onboarding after the last one. */
    fun advance() {
        do {
            index++
        } while (index < steps.size && !steps[index].isOnboardingNeeded(context))

        val step = steps.getOrNull(index)
        if (step == null) {
            (context as? OnboardingCallback)?.onboardingIsFinished()
            return
        }
        currentFragment = step
        binding.onboardingPageIndicator.setCurrentDotIndex(index)
        fragmentManager.beginTransaction().replace(R.id.onboarding_pager, step).commit()
    }

    fun setLogoAndIndicator(visibility: Int) {
        binding.onboardingLogo.visibility = visibility
        binding.onboardingPageIndicator.visibility = visibility
    }
}
