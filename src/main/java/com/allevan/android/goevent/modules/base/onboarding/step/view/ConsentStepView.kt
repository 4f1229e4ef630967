package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.onboarding.BaseOnboardingFragment

/**
 * The consent step: accept all partners, go on without, or open the consent screen through the
 * notice button.
 */
class ConsentStepView(
    fragment: BaseOnboardingFragment,
    context: Context
) : OnboardingStepView(fragment, context) {

    val appNoticeOpenBtn: AppCompatButton = findViewById(R.id.onboarding_step_notice)

    override fun setup() {
        super.setup()
        titleTextView.setText(R.string.onboarding_consent_title)
        findViewById<AppCompatTextView>(R.id.onboarding_step_text).setText(R.string.onboarding_consent_text)
        appNoticeOpenBtn.setText(R.string.onboarding_consent_notice)
        appNoticeOpenBtn.visibility = View.VISIBLE
    }
}
