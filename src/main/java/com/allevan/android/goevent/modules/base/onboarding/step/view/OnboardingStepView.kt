package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.onboarding.BaseOnboardingFragment

/**
 * A plain onboarding step: a title, a scrolling body (or a container for a child fragment in its
 * place) and two buttons that hand over to the step's fragment.
 */
open class OnboardingStepView(
    private val fragment: BaseOnboardingFragment,
    context: Context
) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.onboarding_step, this, true)
    }

    val titleTextView: AppCompatTextView = findViewById(R.id.onboarding_step_title)
    val positiveButton: AppCompatButton = findViewById(R.id.onboarding_step_positive)
    val negativeButton: AppCompatButton = findViewById(R.id.onboarding_step_negative)

    open fun setup() {
        val texts = ConfigManager.getInstance(context)
        positiveButton.text = texts.getString(100)
        negativeButton.text = texts.getString(101)
        positiveButton.setOnClickListener { fragment.onPositiveAction() }
        negativeButton.setOnClickListener { fragment.onNegativeAction() }
    }
}
