/*
 * Offers Facebook login as an onboarding step. A positive answer registers this fragment as a
 * FacebookManager user listener and starts login. The flow moves on in onUserConnected, which
 * marks the session logged in and calls proceed(). The login callbacks only close the dialog. The
 * page is the shared onboarding_page binding, filled from FacebookContent, and the base class
 * helpers wire its buttons, body and dialog layout.
 */
package net.pelvevik.androidcolocator.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.allevan.android.goevent.goframework.authentication.provider.FacebookAuthenticationProvider
import com.allevan.android.goevent.goframework.facebook.FacebookFeatureChecker
import com.allevan.android.goevent.goframework.facebook.FacebookManager
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OnboardingBinding2
import net.pelvevik.androidcolocator.content.FacebookContent
import net.pelvevik.androidcolocator.metrics.ViewMetric

class FacebookOnboardingFragment : BaseOnboardingFragment(), FacebookManager.UserListener {
    override val section = ViewMetric.AudioProvider.OnboardingSection.FACEBOOK
    /**
     * True only when the session's authentication type is the Facebook provider and
     * FacebookFeatureChecker reports an active feature. It is worked out again on each read from
     * the current context and activity.
     */
    private val isFacebookLoggedIn: Boolean
        get() {
            val session = SessionManager.getInstance(context)
            val loggedIn =
                session.getAuthenticationType() == FacebookAuthenticationProvider.type
            return FacebookFeatureChecker(activity).hasActiveFeature() && loggedIn
        }

    override fun onPositiveAction() {
        // Nothing happens if no activity is attached, so neither the listener nor the login is
        // started.
        activity?.let {
            FacebookManager.addUserListener(it, this)
            FacebookManager.login(it, object : FacebookManager.Callbacks {
                override fun onLoginStarted(context: Context) {
                    // not implemented, but required
                }

                override fun onLoginCancelled(context: Context) {
                    // not implemented, but required
                }

                override fun onLoginFailed(context: Context) {
                    // not implemented, but required
                }

                // Only closes the dialog; advancing is left to onUserConnected.
                override fun onLoginCompleted(context: Context) {
                    if (showsDialog) {
                        dismiss()
                    }
                }
            })
            // When shown as a dialog, the step closes as soon as login starts, without waiting for
            // any callback.
            if (showsDialog) {
                dismiss()
            }
        }
    }

    override fun onUserConnected(context: Context) {
        val session = SessionManager.getInstance(context)
        // The session login state is updated before proceed() moves to the next step.
        session.updateLoginState(true, true)
        proceed()
    }

    override fun onUserNotConnected(context: Context) {
        // not implemented, but required
    }

    override fun onUserDisconnected(context: Context) {
        // not implemented, but required
    }

    override fun isOnboardingNeeded(context: Context): Boolean {
        // A user already logged in with Facebook sees the step again only when FacebookManager
        // reports a reconnect is needed; any other user always sees it.
        return if (isFacebookLoggedIn) {
            FacebookManager.needsReconnect()
        } else {
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<OnboardingBinding2>(
            inflater, R.layout.onboarding_page, container, false
        )

        // Without a context the inflated binding is returned unfilled, with no content, button
        // handlers or body.
        context?.let {
            content = FacebookContent(it)
            binding.setOnboardingPage(content)

            val positiveButton: AppCompatButton = binding.primaryButton
            val negativeButton: AppCompatButton = binding.secondaryButton
            bindButtons(positiveButton, negativeButton)

            val infoButton: AppCompatButton = binding.tertiaryButton
            val infoText: AppCompatTextView = binding.privacyText
            bindInfoButton(infoButton, infoText)

            val bodyContainer: LinearLayout = binding.bodyContainer
            populateBody(bodyContainer)

            val rootView: ConstraintLayout = binding.rootLayout
            val scrollView: ScrollView = binding.scrollView
            applyDialogLayout(rootView, scrollView)
        }

        return binding.root
    }

    companion object {
        /**
         * The class's simple name, exposed as tag.
         */
        val tag: String = FacebookOnboardingFragment::class.java.simpleName
    }
}
