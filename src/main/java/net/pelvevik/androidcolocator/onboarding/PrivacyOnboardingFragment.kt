/*
 * Privacy policy step: it embeds a PrivacyPolicyFragment as a child inside an
 * OnboardingStepFrameView and records acceptance on the positive action before proceeding.
 * updateContentViews dims and disables the positive button. Either scrolling the content to its
 * end or a 5000 ms delay set in onCreateView enables it again. appContext comes from the
 * onboarding callback in onCreateView and is used for text lookup and for storing acceptance. The
 * step is needed only while the policy is required and not yet accepted.
 */
package net.pelvevik.androidcolocator.onboarding

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepFrameView
import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.privacy.PrivacyPolicyFragment
import net.pelvevik.androidcolocator.privacy.PrivacyPolicyStore

class PrivacyOnboardingFragment : BaseOnboardingFragment() {

    override val section: ViewMetric.AudioProvider.OnboardingSection = ViewMetric.AudioProvider.OnboardingSection.PRIVACY

    private var onboardingView: OnboardingStepFrameView? = null
    private var privacyFragment: PrivacyPolicyFragment? = null
    private var textManager: ConfigManager? = null
    private var appContext: Context? = null

    /**
     * Uses this class's own name, not the runtime class name the base class uses.
     */
    override val viewMetric: ViewMetric get() = ViewMetric.AudioProvider.fromName(PrivacyOnboardingFragment::class.java.simpleName)

    /**
     * Enables the button once the content's bottom edge is within the visible area. For example,
     * child bottom 2000, height 800 and scrollY 1200 gives 2000 <= 2000, so the button is enabled.
     * Repeated calls just enable it again.
     */
    private fun onScrollChanged(view: ScrollView, fragment: PrivacyOnboardingFragment) {
        val childView = view.getChildAt(0)
        if (childView.bottom <= view.height + view.scrollY) {
            fragment.enablePositiveButton()
        }
    }

    private fun onDelayElapsed(fragment: PrivacyOnboardingFragment) {
        fragment.enablePositiveButton()
    }

    private fun enablePositiveButton() {
        onboardingView?.positiveButton?.isEnabled = true
        onboardingView?.positiveButton?.alpha = 1f
    }

    /**
     * Sets the title from configured text and starts the button disabled at half opacity.
     */
    override fun updateContentViews() {
        super.updateContentViews()

        onboardingView?.titleTextView?.text = textManager?.getString(120100)

        onboardingView?.positiveButton?.isEnabled = false
        onboardingView?.positiveButton?.alpha = 0.5f
    }

    /**
     * Acceptance is stored before proceed, so isOnboardingNeeded returns false from then on.
     */
    override fun onPositiveAction() {
        super.onPositiveAction()
        PrivacyPolicyStore.markAccepted(appContext)
        proceed()
        privacyFragment = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        appContext = onboardingCallback?.getOnboardingContext()
        textManager = ConfigManager.getInstance(appContext)
        // A new policy fragment is created on every call, but it is added only when the container
        // holds no fragment yet. A child restored after recreation is therefore kept, and no
        // second copy is added.
        privacyFragment = PrivacyPolicyFragment.PrivacyPolicyFragmentFactory.create()

        context?.let {
            onboardingView = OnboardingStepFrameView(this, it)
        }

        onboardingView?.render()

        val privacyPolicyWebViewLayout: LinearLayout? = onboardingView?.findViewById(R.id.onboarding_privacy)
        privacyPolicyWebViewLayout?.let {
            it.visibility = View.VISIBLE

            val fragmentManager = childFragmentManager

            val transaction = fragmentManager.beginTransaction()

            val privacyPoilicyFragment = privacyFragment
            if (privacyPoilicyFragment != null && transaction != null && fragmentManager.findFragmentById(it.id) == null) {
                transaction.add(it.id, privacyPoilicyFragment)
                transaction.commit()
            }
        }

        val scrollView: ScrollView? = onboardingView?.findViewById(R.id.onboarding_scrollview)
        val observer = scrollView?.viewTreeObserver
        if (scrollView != null && observer != null) {
            // Every scroll change re-checks whether the end has been reached.
            observer.addOnScrollChangedListener {
                onScrollChanged(scrollView, this)
            }
        }

        // Require a time elapsed in order to allow the positive button to be enabled
        Handler().postDelayed({onDelayElapsed(this)}, 5000  /* time in milliseconds */)

        return onboardingView
    }

    /**
     * False when the policy is not required or has already been accepted; true otherwise.
     */
    override fun isOnboardingNeeded(context: Context): Boolean {
        // Needed while the policy is required and not yet accepted.
        if (!PrivacyPolicyStore.isRequired() || PrivacyPolicyStore.hasAccepted(context)) return false

        return true
    }
}
