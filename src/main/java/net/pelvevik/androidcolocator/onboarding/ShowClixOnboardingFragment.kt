/*
 * Shows the ShowClix magic-link email sign-in inside an onboarding step. The step view hides its
 * scroll view and shows a container holding an EmailFragment. That fragment is handed the step's
 * title, buttons and a skip listener. The step's positive and negative actions are forwarded to
 * the fragment's click listener. When the fragment reports a magic-link action, the
 * "magic_link_origin" argument decides whether onboarding finishes or moves on.
 */
package net.pelvevik.androidcolocator.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import com.allevan.android.goevent.goframework.authentication.provider.magiclink.EmailFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.goframework.showclix.api.endpoint.ShowClixMagicLinkEndpoint
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.metrics.ViewMetric

class ShowClixOnboardingFragment : BaseOnboardingFragment() {
    /**
     * Set in onCreateView; both button actions read it, so they rely on the view having been
     * created first.
     */
    private lateinit var authFragment: EmailFragment

    override val section = ViewMetric.AudioProvider.OnboardingSection.SHOWCLIX

    interface MagicLinkListener {
        fun onMagicLinkAction()
    }
    private inner class MagicLinkListenerImpl : MagicLinkListener {
        override fun onMagicLinkAction() {
            // valueOf throws IllegalArgumentException for text that is not a MagicLinkOrigin name,
            // while a missing argument gives null and leads to proceed().
            val origin = arguments?.getString("magic_link_origin")
                ?.let { ShowClixMagicLinkEndpoint.MagicLinkOrigin.valueOf(it) }
            // Tickets and RightMenu end onboarding at once; any other origin, or none, moves to
            // the next step.
            when (origin) {
                ShowClixMagicLinkEndpoint.MagicLinkOrigin.Tickets -> {
                    finishOnboarding()
                }
                ShowClixMagicLinkEndpoint.MagicLinkOrigin.RightMenu -> {
                    finishOnboarding()
                }
                else -> proceed()
            }
        }
    }

    private val listener: MagicLinkListener = MagicLinkListenerImpl()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()

        val view = OnboardingStepView(this, context)

        view.setup()
        view.findViewById<ScrollView>(R.id.onboarding_scrollview).visibility = View.INVISIBLE
        view.findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE

        // The same magic_link_origin argument is passed on as originName, so the email fragment
        // sees the same origin as the listener.
        authFragment = EmailFragment().apply {
            setupComponents(
                titleTextView = view.titleTextView,
                skipListener = listener,
                positiveButton = view.positiveButton,
                negativeButton = view.negativeButton,
                originName = this@ShowClixOnboardingFragment.arguments?.getString("magic_link_origin")
            )
        }

        // Added to this step's own child fragment manager, so it goes away with the step; replace
        // drops an earlier EmailFragment left in the container.
        childFragmentManager.beginTransaction().let {
            it.replace(R.id.fragment_container, authFragment)
            it.commit()
        }

        return view
    }

    override fun onNegativeAction() {
        authFragment.onboardingClickListener.negativeClicked()
    }

    override fun onPositiveAction() {
        authFragment.onboardingClickListener.positiveClicked()
    }

    override fun isOnboardingNeeded(context: Context): Boolean {
        val session: SessionManager = SessionManager.getInstance(context)
        //note, any of the remote config values can be null, so it gets tricky...
        val isShowMagicLinkOnNoServiceType: Boolean? =
            ConfigManager.getInstance(context).getValue(800000)?.toBoolean()
        // toBoolean reads only "true", in any case, as true, so null and "true" pass while any
        // other text counts as false and ends at return true. For example, 800000 null and 800005
        // "true" with no pending magic link returns false, so the step is skipped. A pending magic
        // link makes the step needed.
        if (isShowMagicLinkOnNoServiceType != false) {
            val isShowMagicLinkOnNoValidDate: Boolean? =
                ConfigManager.getInstance(context).getValue(800005)?.toBoolean()
            if (isShowMagicLinkOnNoValidDate != false && !session.hasPendingMagicLink()) {
                return false
            }
        }
        return true
    }
}
