package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.content.Context
import android.view.View
import net.pelvevik.androidcolocator.onboarding.BaseOnboardingFragment

/**
 * A step that frames content of its fragment (the privacy policy) with one button to go on; the
 * fragment sets its title and button state once the view is rendered.
 */
class OnboardingStepFrameView(
    private val fragment: BaseOnboardingFragment,
    context: Context
) : OnboardingStepView(fragment, context) {

    fun render() {
        setup()
        negativeButton.visibility = View.GONE
        fragment.updateContentViews()
    }
}
