package com.allevan.android.goevent.modules.multiproject

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity
import com.allevan.android.goevent.modules.base.onboarding.OnboardingService

import net.pelvevik.androidcolocator.common.t

class ProjectSelectionFragment :
    net.pelvevik.androidcolocator.l8.a(),
    OnboardingService {

    private val projectReloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The boolean decides whether onboarding continues after a reload or the activity just
            // closes.
            if (!net.pelvevik.androidcolocator.c8.c("goevent", context).getBoolean(t.a0(), false)) {
                proceedToNextOnboardingStep()
            } else {
                lifecycleActivity?.finish()
            }
        }
    }

    private val projectSelectionCloseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleActivity?.finish()
        }
    }

    fun changeOnboardingLogo(context: Context, visibility: Int) {
        // The onboarding logo is only touched under the same flag that makes reloads continue
        // onboarding.
        if (!net.pelvevik.androidcolocator.c8.c("goevent", context).getBoolean(t.a0(), false)) {
            (lifecycleActivity as? OnboardingActivity)?.changeLogoAndIndicatorView(visibility)
        }
    }

    /**
     * Throws if the host activity is not an OnboardingActivity.
     */
    fun proceedToNextOnboardingStep() {
        (lifecycleActivity as OnboardingActivity).proceedToNextStep()
    }

    override val bodyPadding: Int
        get() = 3

    override fun getHostActivity(): FragmentActivity? {
        return lifecycleActivity
    }

    /**
     * Falls back to a fixed error page when the fragment is detached.
     */
    override fun getWebContent(): String {
        return context?.let {
            MultiProjectManager.getEditorialContent(it)
        } ?: "<h3 style=\"text-align: center;\"><span style=\"color: #ffffff;\">An error happened while loading the project selection screen</span></h3>"
    }

    /**
     * Only the close receiver is unregistered here; the reload receiver stays registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (context != null) {
            changeOnboardingLogo(requireContext(), View.VISIBLE)

            net.pelvevik.androidcolocator.s1.a.b(requireContext()).e(
                projectSelectionCloseReceiver
            )
        }
    }

    /**
     * Hides the onboarding logo while this screen shows; onDestroyView restores it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context != null) {
            changeOnboardingLogo(requireContext(), View.GONE)

            net.pelvevik.androidcolocator.s1.a.b(requireContext()).apply {
                c(
                    projectReloadReceiver,
                    IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_RELOAD")
                )
                c(
                    projectSelectionCloseReceiver,
                    IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_SELECTION_CLOSE")
                )
            }
        }
    }

    override val onboardingService: GOBaseFragment
        get() = this

    /**
     * Always part of onboarding.
     */
    override fun isOnboardingNeeded(context: Context): Boolean {
        return true
    }
}
