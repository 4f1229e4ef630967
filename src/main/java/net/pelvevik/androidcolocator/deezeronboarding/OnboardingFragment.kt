/*
 * Onboarding step that asks the user to link an audio account. The positive action subscribes
 * through ServiceConnector with the "manage_library" scope, passing this fragment as the
 * AudioCallback. onComplete then calls proceed(), while onError and onCancel are ignored.
 * isOnboardingNeeded decides from config and connection state whether the step applies.
 */
package net.pelvevik.androidcolocator.deezeronboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.Dependency
import com.allevan.android.goevent.modules.base.audio.AudioCallback
import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.onboardingpage.OnboardingHelper
import net.pelvevik.androidcolocator.h7.ServiceConnector
import net.pelvevik.androidcolocator.onboarding.BaseOnboardingFragment
import net.pelvevik.androidcolocator.binding.OnboardingBinding2
import net.pelvevik.androidcolocator.metrics.ViewMetric

class OnboardingFragment : BaseOnboardingFragment(), AudioCallback {

  override val section: ViewMetric.AudioProvider.OnboardingSection = ViewMetric.AudioProvider.OnboardingSection.DEEZER

  override fun onPositiveAction() {
    super.onPositiveAction()

    // Passing this as the callback ties the outcome to onComplete, onError and onCancel below.
    ServiceConnector.getInstance(requireContext()).subscribe(activity, this, arrayOf("manage_library"))
  }

  /**
   * The key is the runtime class name, so here it is "OnboardingFragment", and a subclass would
   * use its own name.
   */
  override val viewMetric: ViewMetric
    get() = ViewMetric.AudioProvider.fromName(this::class.java.simpleName)

  override fun onComplete(args: Bundle) {
    proceed()
  }

  override fun onError() {
    // Do nothing.
  }

  override fun onCancel() {
    // Do nothing.
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val binding = DataBindingUtil.inflate<OnboardingBinding2>(inflater, R.layout.onboarding_page, container, false)

    // Without a context the root is still returned, but no page content, buttons or dialog layout
    // are bound.
    context?.let { context ->
      content = OnboardingHelper(context)

      binding.setOnboardingPage(content)
      bindButtons(binding.primaryButton, binding.secondaryButton)
      bindInfoButton(binding.tertiaryButton, binding.privacyText)
      applyDialogLayout(binding.rootLayout, binding.scrollView)
    }

    return binding.root
  }

  override fun isOnboardingNeeded(context: Context): Boolean {
    // When Dependency reports unavailable, the step counts as needed without reading config.
    if (!Dependency.isAvailable()) {
      return true
    }

    // A missing value, or any string other than "true" in any case, gives false. Example: "true"
    // and not connected gives !(true && true) = false, while a missing value gives !(false && …) =
    // true.
    val deezerEnabled = ConfigManager.getInstance(context).getString(502104)?.toBoolean() ?: false

    // False only while the feature is enabled and no account is connected yet
    return !(deezerEnabled && !ServiceConnector.getInstance(context).isConnected())
  }

}
