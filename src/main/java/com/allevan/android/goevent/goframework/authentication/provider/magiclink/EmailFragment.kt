/*
 * Drives a multi-screen email sign-in flow inside a host-supplied title view and two host-supplied
 * buttons, rendering whichever screen an EmailViewModel reports. Button taps reach this fragment
 * only through onboardingClickListener, which setScreen rebuilds for each screen so that it points
 * at the actions for that screen. Actions such as checkForAccount, createAccount and sendMagicLink
 * call the view model, and its LiveData pushes each new ViewState back into onStateChanged.
 * setupComponents must run before the view is created, because onViewCreated immediately renders
 * the Email screen using the injected views and listener.
 */
package com.allevan.android.goevent.goframework.authentication.provider.magiclink

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.authentication.provider.AuthenticationTokenBag
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.showclix.api.endpoint.ShowClixMagicLinkEndpoint.MagicLinkOrigin
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.onboarding.ShowClixOnboardingFragment
import net.pelvevik.androidcolocator.onboarding2.EmailViewModel
import net.pelvevik.androidcolocator.onboarding2.EmailViewModel.ViewState

class EmailFragment : Fragment(R.layout.email_layout) {
    /**
     * Callbacks the host invokes when its positive or negative button is tapped; this fragment
     * supplies the implementation.
     */
    interface OnboardingClickListener {
        fun positiveClicked()
        fun negativeClicked()
    }

    /**
     * Reassigned on every setScreen call, so the host must read it at tap time rather than caching
     * the first instance.
     */
    lateinit var onboardingClickListener: OnboardingClickListener
    private var origin = MagicLinkOrigin.Onboarding
    /**
     * Last screen seen from the view model; onStateChanged compares against it to avoid
     * re-rendering and to detect a lookup that left the screen unchanged.
     */
    private var currentScreen = ViewState.Screen.Email
    private lateinit var viewModel: EmailViewModel
    private val stateObserver = Observer(::onStateChanged)
    private lateinit var textManager: ConfigManager
    /**
     * Set only from a non-loading, non-error state carrying a non-empty email, so createAccount
     * and sendMagicLink fail over to the error dialog until the view model has echoed one back.
     */
    private var enteredEmail: String? = null
    private lateinit var skipListener: ShowClixOnboardingFragment.MagicLinkListener
    private lateinit var titleTextView: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button
    /**
     * Read once from configuration; it hides the skip button, changes what is sent with the
     * account check, and suppresses the not-found dialog.
     */
    private var isAccountCreationActivated: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textManager = ConfigManager.getInstance(view.context)
        val provider = MagicLinkProviderManager.getProvider(view.context)
        viewModel = EmailViewModel(provider)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, which
        // matters because onStateChanged calls requireView.
        viewModel.liveState.observe(viewLifecycleOwner, stateObserver)

        isAccountCreationActivated = ConfigManager2.getInstance(requireContext()).getBoolean("showclix_create_user")

        view.findViewById<TextInputLayout>(R.id.emailInputLayout).hint =
            ConfigManager.text(800011)

        // Uses positiveButton, negativeButton, titleTextView and skipListener, which throw if
        // setupComponents has not been called yet.
        setScreen(ViewState.Screen.Email)
    }

    /**
     * Injects the host's views and skip callback; a null originName keeps the Onboarding default,
     * while a name matching no MagicLinkOrigin constant makes valueOf throw
     * IllegalArgumentException.
     */
    fun setupComponents(
        titleTextView: TextView,
        skipListener: ShowClixOnboardingFragment.MagicLinkListener,
        positiveButton: Button,
        negativeButton: Button,
        originName: String?
    ) {
        this.titleTextView = titleTextView
        this.skipListener = skipListener
        this.positiveButton = positiveButton
        this.negativeButton = negativeButton
        if (originName != null) {
            this.origin = MagicLinkOrigin.valueOf(originName)
        }
    }

    /**
     * Positive action on the Email screen: format is checked first, then connectivity, and only
     * then does the view model run the lookup.
     */
    private fun checkForAccount() {
        val email = view?.findViewById<TextInputEditText>(R.id.emailInput)?.text.toString()
        when {
            !email.isValidEmail() -> {
                AlertDialog.Builder(requireContext())
                    .setPositiveButton(android.R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setMessage(ConfigManager.text(900011))
                    .show()
            }
            // No request is made offline; the generic error dialog is shown instead.
            !isNetworkAvailable() -> showErrorDialog()
            else -> viewModel.checkForAccount(email, !isAccountCreationActivated)
        }
    }

    private fun createAccount() {
        if (isNetworkAvailable() && !enteredEmail.isNullOrEmpty()) {
            viewModel.createAccount(enteredEmail!!)
        } else showErrorDialog()
    }

    /**
     * A missing context or connectivity service yields false, which makes every caller show the
     * error dialog.
     */
    private fun isNetworkAvailable(): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork = manager?.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    /**
     * Blank input, such as "   ", fails before the platform email pattern is tried.
     */
    private fun CharSequence?.isValidEmail() =
        !isNullOrBlank() && this!!.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

    /**
     * Back navigation is delegated to the view model, which then publishes the target screen:
     * VerifyEmail and CreateAccount return to Email, CheckEmail returns to VerifyEmail, and Email
     * does nothing.
     */
    private fun navigateBack() = when (currentScreen) {
        ViewState.Screen.VerifyEmail, ViewState.Screen.CreateAccount -> viewModel.returnToEmail()
        ViewState.Screen.CheckEmail -> viewModel.showVerifyScreen()
        else -> Unit
    }

    private fun sendMagicLink() {
        if (isNetworkAvailable() && !enteredEmail.isNullOrEmpty()) {
            viewModel.sendMagicLink(enteredEmail!!, origin)
        } else showErrorDialog()
    }

    /**
     * Renders one screen by toggling the input, the email label and the buttons, setting texts and
     * rebinding the click listener; screens not listed leave the UI untouched.
     */
    @SuppressLint("SetTextI18n")
    private fun setScreen(screen: ViewState.Screen) {
        when (screen) {
            ViewState.Screen.Email -> {
                requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).visibility = View.VISIBLE
                requireView().findViewById<MaterialTextView>(R.id.email).visibility = View.GONE
                requireView().findViewById<MaterialTextView>(R.id.description).text =
                    ConfigManager.text(800040)
                positiveButton.text = ConfigManager.text(143)
                negativeButton.text = ConfigManager.text(109007)
                positiveButton.visibility = View.VISIBLE

                // The skip button is only shown for onboarding when account creation is not activated
                negativeButton.run {
                    if (origin == MagicLinkOrigin.Onboarding && !isAccountCreationActivated) visibility = View.VISIBLE
                    else visibility = View.INVISIBLE
                }

                // Negative tap on the Email screen skips the flow through the host's
                // MagicLinkListener.
                setOnboardingClickListener(::checkForAccount, skipListener::onMagicLinkAction)
                titleTextView.text = ConfigManager.text(800051)
            }
            ViewState.Screen.CheckEmail -> {
                requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).visibility = View.GONE
                requireView().findViewById<MaterialTextView>(R.id.email).visibility = View.GONE
                requireView().findViewById<MaterialTextView>(R.id.description).text =
                    ConfigManager.text(800047) + "\n" + ConfigManager.text(800048)
                positiveButton.visibility = View.INVISIBLE
                negativeButton.text = ConfigManager.text(800052)
                negativeButton.visibility = View.VISIBLE

                // CheckEmail has no positive action; the button is invisible and a tap invokes
                // nothing.
                setOnboardingClickListener(null, ::navigateBack)
                titleTextView.text = ConfigManager.text(800046)
            }
            ViewState.Screen.CreateAccount -> {
                requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).visibility = View.GONE
                requireView().findViewById<MaterialTextView>(R.id.email).visibility = View.VISIBLE

                // Shows whatever is currently typed in the hidden input field, not enteredEmail.
                requireView().findViewById<MaterialTextView>(R.id.description).text =
                    ConfigManager.text(800050) +
                            " ${requireView().findViewById<TextInputEditText>(R.id.emailInput).text}"

                positiveButton.text = ConfigManager.text(700126)
                negativeButton.text = ConfigManager.text(100101)

                positiveButton.visibility = View.VISIBLE
                negativeButton.visibility = View.VISIBLE

                // CreateAccount and VerifyEmail share the same button texts; they differ only in
                // whether the positive tap creates an account or sends a magic link.
                setOnboardingClickListener(::createAccount, ::navigateBack)
                titleTextView.text = ConfigManager.text(800049)
            }
            ViewState.Screen.VerifyEmail -> {
                requireView().findViewById<TextInputLayout>(R.id.emailInputLayout).visibility = View.GONE
                requireView().findViewById<MaterialTextView>(R.id.email).visibility = View.VISIBLE

                requireView().findViewById<MaterialTextView>(R.id.description).text =
                    ConfigManager.text(800042) + "\n" + ConfigManager.text(800043)

                positiveButton.text = ConfigManager.text(700126)
                negativeButton.text = ConfigManager.text(100101)

                positiveButton.visibility = View.VISIBLE
                negativeButton.visibility = View.VISIBLE

                setOnboardingClickListener(::sendMagicLink, ::navigateBack)
                titleTextView.text = ConfigManager.text(800041)
            }
            else -> Unit
        }
    }

    private fun showErrorDialog() {
        AlertDialog.Builder(requireContext())
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setMessage(ConfigManager.text(900013))
            .show()
    }

    /**
     * The progress bar follows isLoading on every state, but screen changes and account handling
     * run only for settled states that are neither loading, reset nor error.
     */
    private fun onStateChanged(state: ViewState) {
        requireView().findViewById<View>(R.id.progressBar).visibility =
            if (state.isLoading) View.VISIBLE else View.GONE

        if (state.isError) showErrorDialog()

        if (!state.isLoading && !state.isReset && !state.isError) {
            if (state.email.isNotEmpty()) enteredEmail = state.email

            // Skipping an unchanged screen avoids rebinding the listener and resetting texts on
            // repeated emissions.
            if (state.screen != currentScreen) setScreen(state.screen)
            context?.let {

                // When account data arrives, it is saved as JSON in the "goevent" preference
                // store, any validation token is deposited for the Showclix provider key, and the
                // host is told to continue.
                state.showclixData?.let { accountData ->
                    val accountInfo = Gson().toJson(accountData)
                    val preferenceStore = PreferenceStore("goevent", it)
                    preferenceStore.putString(PreferenceKeys.showclixAccountInfoKey(), accountInfo)
                    accountData.attributes?.validationToken?.let { token ->
                        AuthenticationTokenBag.depositToken(token, AuthenticationTokenBag.TokenProviderKey.Showclix, preferenceStore)
                    }
                    skipListener.onMagicLinkAction()
                }
                    ?: run {
                        // No account data and no screen change after a settled state is treated as
                        // a failed lookup, but only when account creation is off; with it on, the
                        // view model is expected to move to CreateAccount instead.
                        if (state.screen == currentScreen && ! isAccountCreationActivated) {
                            AlertDialog.Builder(it)
                                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .setMessage("The email address ${state.email} was not found.")
                                .show()
                        }
                    }
            }
        }
        // Updated even for loading, reset and error states, so the next comparison is always
        // against the last reported screen.
        currentScreen = state.screen
    }

    /**
     * A null positive action makes the positive tap a no-op, while the negative action is always
     * required.
     */
    private fun setOnboardingClickListener(positiveClicked: (() -> Unit)?, negativeClicked: () -> Unit) {
        onboardingClickListener = object : OnboardingClickListener {
            override fun positiveClicked() {
                positiveClicked?.invoke()
            }

            override fun negativeClicked() {
                negativeClicked.invoke()
            }
        }
    }
}
