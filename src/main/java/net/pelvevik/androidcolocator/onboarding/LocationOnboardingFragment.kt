/*
 * Asks for fine location permission as an onboarding step. onCreateView builds a
 * LocationPermissionHelper. Its first two callbacks call proceed() and its third dismisses the
 * dialog. onFragmentStarted also calls proceed() when the helper reports it is awaiting a result.
 * If a PermissionManager.PermissionRequest was passed in, a positive answer hands it to the
 * helper. Otherwise the helper chooses between opening app settings and making the system request.
 */
package net.pelvevik.androidcolocator.onboarding

import android.Manifest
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
import androidx.fragment.app.FragmentActivity
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OnboardingBinding2
import net.pelvevik.androidcolocator.common.LocationPermissionHelper
import net.pelvevik.androidcolocator.common.PermissionManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.content.LocationContent
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.preferences.PreferenceStore

class LocationOnboardingFragment(private val permissionCallback: PermissionManager.PermissionRequest? = null) : BaseOnboardingFragment() {
    /**
     * Stays null until onCreateView runs with an activity attached; until then onPositiveAction
     * and onFragmentStarted do nothing with it.
     */
    private var locationManager: LocationPermissionHelper? = null

    override val section = ViewMetric.AudioProvider.OnboardingSection.LOCATION

    override fun onFragmentStarted() {
        super.onFragmentStarted()
        // The awaiting flag is cleared after proceed(), so a later start does not advance the step
        // a second time.
        if (locationManager?.isAwaitingResult() == true) {
            proceed()
            locationManager?.setAwaitingResult(false)
        }
    }

    override fun onPositiveAction() {
        super.onPositiveAction()
        locationManager?.let { manager ->
            if (permissionCallback != null) {
                // With a callback, a dialog is closed before the request is handed on.
                if (this.showingAsDialog) {
                    dismiss()
                }
                manager.requestPermission(permissionCallback)
            } else {
                // Without a callback, app settings open when the helper says so; otherwise the
                // system permission request is made.
                if (manager.shouldOpenSettings()) {
                    manager.openAppSettings()
                } else {
                    manager.requestLocationPermission()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        activity?.let { safeLifecycleActivity ->
            locationManager = LocationPermissionHelper(
                safeLifecycleActivity,
                { proceed() },
                { proceed() },
                { if (this.showingAsDialog) dismiss() })
        }

        val binding = DataBindingUtil.inflate<OnboardingBinding2>(
            inflater, R.layout.onboarding_page, container, false
        )

        // showGps is true when the stored never-ask-again preference is set. It is also true when
        // permission is not granted and no rationale should be shown. For example, a denied
        // permission with a rationale pending gives false, and so does a null PermissionManager.
        var showGps = if (context?.let { PreferenceStore("goevent", it).getBoolean(
                PreferenceKeys.locationNeverAskAgainKey(), false
            )
            } == true
        ) {
            true
        } else {
            PermissionManager.getInstance(activity)
                ?.let { !it.isPermissionGrantedFor(Manifest.permission.ACCESS_FINE_LOCATION) && !it.shouldShowRationale(Manifest.permission.ACCESS_FINE_LOCATION) } == true
        }
        context?.let {
            content = LocationContent(it, showGps)
            binding.setOnboardingPage(content)

            val viewbinding = binding

            val positiveButton: AppCompatButton = viewbinding.primaryButton
            val negativeButton: AppCompatButton = viewbinding.secondaryButton
            bindButtons(positiveButton, negativeButton)

            val infoButton: AppCompatButton = viewbinding.tertiaryButton
            val infoText: AppCompatTextView = viewbinding.privacyText
            bindInfoButton(infoButton, infoText)

            val bodyContainer: LinearLayout = viewbinding.bodyContainer
            populateBody(bodyContainer)

            val rootView: ConstraintLayout = viewbinding.rootLayout
            val scrollView: ScrollView = viewbinding.scrollView
            applyDialogLayout(rootView, scrollView)
        }

        return binding.root
    }

    /**
     * Needed only when the context is a FragmentActivity that lacks fine location permission; any
     * other context gives false.
     */
    override fun isOnboardingNeeded(context: Context): Boolean =
        (context as? FragmentActivity)?.let {
            !PermissionManager.getInstance(it)
                .isPermissionGrantedFor(Manifest.permission.ACCESS_FINE_LOCATION)
        } == true

    companion object {
        /**
         * The class's simple name, exposed as tag.
         */
        val tag: String = LocationOnboardingFragment::class.java.simpleName
    }
}
