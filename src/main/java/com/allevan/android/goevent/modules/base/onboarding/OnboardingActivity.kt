/*
 * Hosts the onboarding flow in an OnboardingView and acts as its OnboardingCallback, which the
 * steps use to advance or finish. Whether the activity was opened from settings, read from an
 * intent extra, selects the alternate onboarding config, the back behaviour and the entry
 * animation. On resume, a token from a VIEW intent is verified as a magic link off the main
 * thread. The returned account info and validation token are stored, and the flow then opens
 * tickets or advances a step. Finishing records onboarding as done and starts the application's
 * home activity.
 */
package com.allevan.android.goevent.modules.base.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.authentication.provider.AuthenticationTokenBag
import com.allevan.android.goevent.goframework.authentication.provider.magiclink.MagicLinkProviderManager
import com.allevan.android.goevent.goframework.facebook.FacebookManager
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.PartnerType
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.root.GoeventApplication
import com.allevan.android.summerfest.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.common.PermissionManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.onboarding.AlternateNotificationOnboardingFragment
import net.pelvevik.androidcolocator.ticket.TicketsFragment
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.config.AlternateOnboardingConfig
import net.pelvevik.androidcolocator.config.OnboardingConfig

internal class OnboardingActivity : AppCompatActivity(), OnboardingCallback {
    private lateinit var onboardingView: OnboardingView
    /**
     * True when the activity is launched with the settings extra. Back then closes the activity
     * normally instead of sending the whole task to the background.
     */
    private var fromSettings: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        FacebookManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (fromSettings) {
            super.onBackPressed()
        } else {
            moveTaskToBack(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.GoeventThemeOnboarding)

        fromSettings = intent.getBooleanExtra("com.allevan.android.goevent.activity.settings", false)

        // The prompt is shown only on Android 12 (S) and later, and only when either config value
        // is exactly the string true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && (ConfigManager.getInstance(this).getString(800000) == "true"
                || ConfigManager.getInstance(this).getString(800005) == "true")) {
            showAppSettingsPrompt()
        }

        supportActionBar?.hide()

        if (fromSettings) {
            overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed)
        }

        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = ContextCompat.getColor(this@OnboardingActivity, R.color.onboarding_background)
        }

        // Settings launches replace the partner config with AlternateOnboardingConfig.
        var onboardingConfig: OnboardingConfig = PartnerType.onboardingConfig
        if (fromSettings) {
            onboardingConfig = AlternateOnboardingConfig()

            overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed)
        }

        // This must run after the config is chosen. onResume passes this view to setContentView,
        // and onCreate always runs first, so the lateinit field is set by then.
        onboardingView = OnboardingView(this, supportFragmentManager, onboardingConfig)

        setContentView(onboardingView)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        PermissionManager.getInstance(this@OnboardingActivity)
            .onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        setContentView(onboardingView)

        // Only VIEW intents are treated as possible magic links. The check runs on the IO
        // dispatcher because it reads preferences and calls the verification service.
        if (intent != null && intent.action == Intent.ACTION_VIEW) {
            lifecycleScope.launch(Dispatchers.IO) {
                val storage = PreferenceStore("goevent", this@OnboardingActivity)

                val signedIn = SessionManager.getInstance(this@OnboardingActivity).hasAccount()
                val onboardingFinished = storage.getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false)
                // A signed-in user skips verification; if onboarding is also finished,
                // onboardingIsFinished is called from this IO coroutine.
                if (signedIn) {
                    if (onboardingFinished) {
                        onboardingIsFinished()
                    }
                    return@launch
                }
                val uri = intent.data ?: return@launch
                val magicLinkToken = uri.getQueryParameter("token") ?: return@launch
                // Clearing the data after reading the token means a later onResume with the same
                // intent finds no uri and stops at the line above, so each token is verified once.
                intent.data = null
                val manager = MagicLinkProviderManager.getProvider(this@OnboardingActivity)
                // A null verification result ends the coroutine with nothing stored and no
                // navigation.
                val accountInfo = manager.service.verifyMagicLinkToken(magicLinkToken) ?: return@launch

                storage.putString(PreferenceKeys.showclixAccountInfoKey(), Gson().toJson(accountInfo))

                accountInfo.attributes?.validationToken?.let {
                    AuthenticationTokenBag.depositToken(
                        it,
                        AuthenticationTokenBag.TokenProviderKey.Showclix,
                        storage
                    )
                }

                GOAnalyticsManager.from(this@OnboardingActivity)
                    .track(ViewMetric.ShowclixLogin.event())

                // The navigation runs on the main thread.
                withContext(Dispatchers.Main) {
                    // Users who already finished onboarding go straight to tickets; others advance
                    // one onboarding step.
                    if (onboardingFinished) openShowclixTickets() else proceedToNextStep()
                }
            }
        }
    }

    /**
     * Reappears on each create until either button stores false under showVerifyLinkDialogKey; the
     * key reads as true when unset.
     */
    private fun showAppSettingsPrompt() {
        val storage = PreferenceStore("goevent", this@OnboardingActivity)

        if (!storage.getBoolean(PreferenceKeys.showVerifyLinkDialogKey(), true)) {
            return
        }

        val configManager = ConfigManager.getInstance(this@OnboardingActivity)

        AlertDialog.Builder(this)
            .setTitle(configManager.getString(982736))
            .setMessage(configManager.getString(982737))
            .setPositiveButton(configManager.getString(982738)
            ) { dialog, _ ->
                val intent = Intent(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS,
                    Uri.fromParts("package", packageName, null)
                )
                // Opens the system's open-by-default settings page for this package.
                startActivity(intent)

                storage.putBoolean(PreferenceKeys.showVerifyLinkDialogKey(), false)
            }
            .setNegativeButton(configManager.getString(982739)
            ) { dialog, _ ->
                storage.putBoolean(PreferenceKeys.showVerifyLinkDialogKey(), false)

            }
            // Show the AlertDialog
            .create().show()
    }

    /**
     * Required by the OnboardingCallback interface.
     */
    override fun getOnboardingContext(): Context {
        return applicationContext
    }

    /**
     * Required by the OnboardingCallback interface.
     */
    override fun getOnboardingActivity(): AppCompatActivity {
        return this
    }

    /**
     * Advance the onboarding view to the next onboarding step
     */
    override fun proceedToNextStep() {
        onboardingView.advance()
    }

    /**
     * Close this Activity and launch the Home Activity
     */
    override fun onboardingIsFinished() {
        // When the current step is AlternateNotificationOnboardingFragment, the activity just
        // closes without setting the finished flag or starting home.
        if (onboardingView.currentFragment is AlternateNotificationOnboardingFragment) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            finish()
        } else {
            val storage = PreferenceStore("goevent", this)
            // This flag is what the magic-link path in onResume reads to choose between tickets
            // and the next step.
            storage.putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true)

            finish()
            // The home activity class comes from GoeventApplication, so the application object
            // must be of that type or the cast throws.
            startActivity(Intent(this, (application as GoeventApplication).homeActivityClass()))
        }
    }

    /**
     * Passes viewValue straight to the view; its meaning is set by
     * OnboardingView.setLogoAndIndicator.
     */
    fun changeLogoAndIndicatorView(viewValue: Int) {
        onboardingView.setLogoAndIndicator(viewValue)
    }

    /**
     * Runs the finish logic first, so home, or nothing, is started before the tickets screen,
     * which is launched through ActivityLauncher for TicketsFragment.
     */
    fun openShowclixTickets() {
        onboardingIsFinished()
        startActivity(ActivityLauncher.intentFor(applicationContext, TicketsFragment::class.java))
    }
}
