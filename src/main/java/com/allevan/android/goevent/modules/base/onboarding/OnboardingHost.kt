/*
 * Declares what an onboarding host exposes: an optional onboarding fragment, its activity, and a
 * per-context check of whether onboarding is needed.
 */
package com.allevan.android.goevent.modules.base.onboarding

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.GOBaseFragment

interface OnboardingHost {
    fun getOnboardingService(): GOBaseFragment?

    fun getActivity(): FragmentActivity?

    fun isOnboardingNeeded(context: Context): Boolean
}
