package com.allevan.android.goevent.modules.base.onboarding

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * The screen that runs the onboarding steps: a step tells it to move on or that onboarding is
 * done.
 */
interface OnboardingCallback {
    fun getOnboardingContext(): Context

    fun getOnboardingActivity(): AppCompatActivity

    fun proceedToNextStep()

    fun onboardingIsFinished()
}
