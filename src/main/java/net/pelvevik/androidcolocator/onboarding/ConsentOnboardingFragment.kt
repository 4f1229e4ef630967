/*
 * Runs a consent step of onboarding. The view comes from ConsentStepView, and its notice button
 * may open the Evidon screen. A flag read from config in onAttach decides whether a positive
 * answer grants consent outright or only asks for it. Both answers log a "livenation_fans" event
 * carrying the chosen accept_push value. onAttach must run before onPositiveAction, because that
 * is where consentProvider is set.
 */
package net.pelvevik.androidcolocator.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonLauncher
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.PartnerType
import com.allevan.android.goevent.modules.base.onboarding.step.view.ConsentStepView
import net.pelvevik.androidcolocator.metrics.ViewMetric

class ConsentOnboardingFragment : BaseOnboardingFragment() {
    /**
     * Set in onAttach from the application context; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var consentProvider: ConsentProvider
    private var consentView: ConsentStepView? = null
    private var appNoticeButton: View? = null
    /**
     * parseBoolean turns null, or any text other than "true" in any case, into false. When this is
     * true, the notice button and the negative action launch the Evidon screen.
     */
    private var acceptedPush: Boolean = false
    override val section = ViewMetric.AudioProvider.OnboardingSection.LIVENATION

    override val viewMetric: ViewMetric
        get() = ViewMetric.AudioProvider.fromName(ConsentOnboardingFragment::class.java.simpleName)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        consentProvider = ConsentProvider.from(context.applicationContext)
        acceptedPush =
            java.lang.Boolean.parseBoolean(ConfigManager.getInstance(context).getValue(501740))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Without a context consentView stays null, so onCreateView returns null and no button
        // listener is set.
        context?.let {
            consentView = ConsentStepView(this, it)
        }

        consentView?.setup()

        appNoticeButton = consentView?.appNoticeOpenBtn
        appNoticeButton?.setOnClickListener { v -> onOpenButtonClick(this) }

        return consentView
    }

    private fun onOpenButtonClick(ctx: ConsentOnboardingFragment) {
        ctx.openConsentDialog()
    }

    private fun openConsentDialog() {
        if (acceptedPush) {
            context?.let { EvidonLauncher.launch(it) }
        }
    }

    override fun onNegativeAction() {
        super.onNegativeAction()
        val params = bundleOf("accept_push" to "false")
        context?.let { GOAnalyticsManager.from(it).logEvent("livenation_fans", params) }
        if (acceptedPush) {
            context?.let { EvidonLauncher.launch(it) }
        }
    }

    override fun onPositiveAction() {
        super.onPositiveAction()
        val params = bundleOf("accept_push" to "true")
        context?.let { GOAnalyticsManager.from(it).logEvent("livenation_fans", params) }
        // With the flag set, consent is only requested when none is held, so a repeat positive
        // answer just calls proceed().
        if (!acceptedPush) {
            consentProvider.grantConsent(this.lifecycleScope)
        } else if (!consentProvider.hasConsent()) {
            consentProvider.requestConsent(this.lifecycleScope)
        }
        proceed()
    }

    override fun isOnboardingNeeded(context: Context): Boolean {
        // The step is skipped whenever PartnerType reports that it is enabled.
        return !PartnerType.Companion.isEnabled()
    }
}
