/*
 * Web screen listing projects from MultiProjectManager's editorial HTML, also usable as an
 * onboarding step. While its view exists, it listens for two local broadcasts. A project reload
 * advances onboarding if the onboarding-finished flag is still false and otherwise finishes the
 * activity, while a selection close finishes the activity outright. The onboarding logo and
 * indicator are hidden while the view is shown and made visible again when it is destroyed.
 */
package com.allevan.android.goevent.modules.multiproject

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity
import com.allevan.android.goevent.modules.base.onboarding.OnboardingHost

import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.web.WebContentFragment

class ProjectSelectionFragment :
    WebContentFragment(),
    OnboardingHost {

    private val projectReloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing flag reads as false, so onboarding counts as unfinished.
            if (!PreferenceStore("goevent", context).getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false)) {
                proceedToNextOnboardingStep()
            } else {
                activity?.finish()
            }
        }
    }

    private val projectSelectionCloseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            activity?.finish()
        }
    }

    fun changeOnboardingLogo(context: Context, visibility: Int) {
        // Acts only during onboarding and only when hosted by an OnboardingActivity; otherwise the
        // call does nothing.
        if (!PreferenceStore("goevent", context).getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false)) {
            (activity as? OnboardingActivity)?.changeLogoAndIndicatorView(visibility)
        }
    }

    /**
     * The hard cast throws if the host activity is not an OnboardingActivity.
     */
    fun proceedToNextOnboardingStep() {
        (activity as OnboardingActivity).proceedToNextStep()
    }

    override val bodyPadding: Int
        get() = 3

    override fun getHostActivity(): FragmentActivity? {
        return activity
    }

    override fun getWebContent(): String {
        // The fallback HTML is shown when the fragment has no context or getEditorialContent
        // returns null.
        return context?.let {
            MultiProjectManager.getEditorialContent(it)
        } ?: "<h3 style=\"text-align: center;\"><span style=\"color: #ffffff;\">An error happened while loading the project selection screen</span></h3>"
    }

    /**
     * Both the close receiver and the reload receiver are unregistered here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // requireContext below would throw without a context, hence the check.
        if (context != null) {
            changeOnboardingLogo(requireContext(), View.VISIBLE)

            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
                projectReloadReceiver
            )
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
                projectSelectionCloseReceiver
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context != null) {
            changeOnboardingLogo(requireContext(), View.GONE)

            // These registrations pair with the unregistrations in onDestroyView.
            LocalBroadcastManager.getInstance(requireContext()).apply {
                registerReceiver(
                    projectReloadReceiver,
                    IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_RELOAD")
                )
                registerReceiver(
                    projectSelectionCloseReceiver,
                    IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_SELECTION_CLOSE")
                )
            }
        }
    }

    /**
     * The fragment serves as its own onboarding service, and onboarding is always reported as
     * needed.
     */
    override fun getOnboardingService(): GOBaseFragment = this

    override fun isOnboardingNeeded(context: Context): Boolean {
        return true
    }
}
