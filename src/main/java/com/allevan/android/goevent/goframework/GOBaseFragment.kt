/*
 * Base dialog fragment for the app's screens: it reports screen views, refreshes shared services
 * when shown and routes navigation according to the host activity. onAttach creates the metrics
 * component that onFragmentActive and onStart later update, so those must not reach it before
 * attach. onResume tracks the view metric, refreshes project state and, when location is enabled,
 * the location tracker, resets session syncing and may center the menu bar header; onStop stops
 * syncing. An optional segmented tab control is bound at inflate time and changes how back presses
 * are handled. startFragment and the replaceFragment overloads push a fragment or open a new
 * activity depending on whether the host is MainMobileActivity, GOOneFragmentActivity or a modal.
 */
package com.allevan.android.goevent.goframework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.gcframework.util.BlurUtils
import com.allevan.android.goevent.gcframework.GCFragmentActivity
import com.allevan.android.goevent.gcframework.widget.segmented.SegmentedControl
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.LocationTracker
import com.allevan.android.goevent.goframework.manager.GOManager
import com.allevan.android.goevent.goframework.manager.ProjectStateManager
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.allevan.android.goevent.root.mobile.menubar.MenuBar
import com.allevan.android.goevent.root.mobile.menubar.MenuBarHost
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.common.AppInfo
import net.pelvevik.androidcolocator.common.SegmentedTabHelper
import net.pelvevik.androidcolocator.metrics.MetricsComponent
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.metrics.ViewMetricProvider

abstract class GOBaseFragment : androidx.fragment.app.DialogFragment(), ViewMetricProvider {
    companion object {

        /**
         * Specify this argument to the activity to ask
         * fragment to present the views without animating them.
         */
        const val ARGS_NO_TRANSITION_ANIMATION =
            "com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION"

        private val LOG_TAG = GOBaseFragment::class.java.simpleName
    }

    /**
     * Created in onAttach; reading it earlier throws because it is lateinit.
     */
    protected lateinit var metricsComponent: MetricsComponent
    /**
     * Set only when the arguments enable tabs; while it is null, onBackPressed leaves the press to
     * the host.
     */
    private var segmentedView: SegmentedControl? = null

    /**
     * Toggled by onFragmentActive and onFragmentInactive; onStart refreshes metrics only while it
     * is true.
     */
    private var isActive: Boolean = false
    /**
     * Subclasses set this to false to keep onResume from centering the menu bar header.
     */
    protected var displayDefaultLogoInMenubar = true

    open var sendScreenViewAtStartup: Boolean = true
        set(value) {
            field = value
        }

    /**
     * Null when the fragment is detached or its host activity is not a MenuBarHost.
     */
    protected val menuBar: MenuBar?
        get() {
            val activity = activity
            return if (activity is MenuBarHost) {
                activity.menuBar
            } else null
        }

    /**
     * Built anew on each read; screen_name is the runtime subclass's simple name, so a subclass
     * named EventListFragment reports "EventListFragment".
     */
    override val viewMetric: ViewMetric
        get() {
            val map = HashMap<String, String>()
            map["screen_name"] = this.javaClass.simpleName

            return ViewMetric(
                ViewMetric.Type.Fragment,
                "screen_view",
                map
            )
        }

    /**
     * Read in onViewCreated; subclasses override it with false to skip FastBackgroundDrawing.
     */
    open val isFastBackgroundDrawingRequested: Boolean
        get() = true

    /**
     * Inflates without attaching to root; when the arguments enable tabs, it creates a segmented
     * control and binds it to the new view.
     */
    protected open fun inflate(inflater: LayoutInflater, resource: Int, root: ViewGroup?): View {
        val v = inflater.inflate(resource, root, false)
        if (SegmentedTabHelper.isTabEnabled(arguments)) {
            segmentedView = SegmentedTabHelper.createSegmentedControl(activity, arguments)
            segmentedView?.bind(v)
        }
        return v
    }

    protected fun isActive(): Boolean {
        return isActive
    }

    /**
     * Reads the host activity's intent, so it returns false when the fragment is detached or the
     * extra is absent.
     */
    fun isFragmentModal(): Boolean {
        val intent = activity?.intent
        return intent?.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false) ?: false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        metricsComponent = MetricsComponent(context)
        metricsComponent.register(this)
    }

    /**
     * @return true if the click should be consumed.
     */
    open fun onBackPressed(): Boolean {
        // Only handled when there is a segmented view.
        if (segmentedView == null) {
            return false
        }

        // A press with no activity is still consumed once a segmented view exists.
        val activity = activity ?: return true

        // With more than one back-stack entry the activity pops normally; with one or none the
        // whole activity closes.
        if (activity.supportFragmentManager.backStackEntryCount > 1) {
            activity.onBackPressed()
        } else {
            // This is the first fragment of back stack, close activity.
            activity.finish()
        }

        return true
    }

    /**
     * Keeps onFragmentActive from running again while the fragment is already marked active.
     */
    fun activateFragmentIfInactive() {
        if (!isActive) {
            onFragmentActive()
        }
    }

    /**
     * Called when fragment becomes active again after being inactive.
     */
    open fun onFragmentActive() {
        isActive = true

        // Check if the activity is created
        if (activity != null && sendScreenViewAtStartup) {
            metricsComponent.update()
            return
        }

        activity
    }

    /**
     * Called when the fragment becomes inactive.
     */
    open fun onFragmentInactive() {
        isActive = false
    }

    override fun onResume() {
        super.onResume()

        val context = context
        // The screen is tracked and its name is recorded for ActivityLauncher on every resume
        // unless a subclass turns sendScreenViewAtStartup off.
        if (context != null && sendScreenViewAtStartup) {
            GOAnalyticsManager.from(context).track(viewMetric)
            ActivityLauncher.setCurrentScreenName(viewMetric.params["screen_name"])
        }

        activity?.invalidateOptionsMenu()

        // The service lookups below rely on getGoeventService, which casts the host to
        // GCFragmentActivity.
        if (activity is GCFragmentActivity) {
            // Safe cast: a missing or differently typed update service simply skips the refresh.
            val state: ProjectStateManager? = getGoeventService("update") as? ProjectStateManager
            state?.refreshState()
            if (AppInfo.isLocationEnabled(requireContext())) {
                val coLocationTracker = getGoeventService("location") as LocationTracker
                coLocationTracker.refreshNow()
            }

            activity
            // Resuming resets the syncing flag; onStop calls stopSyncing on the same service.
            val sessionManager = getGoeventService("account") as SessionManager
            sessionManager.setSyncing(false)


            (view?.parent as? ViewGroup)?.id?.let { id ->
                if (displayDefaultLogoInMenubar) {
                    // The header is centered only when this fragment is the one in R.id.fragment
                    // and its parent container is content_frame or fragment.
                    if (fragmentManager?.findFragmentById(R.id.fragment) === this && (id == R.id.content_frame || id == R.id.fragment)) {
                        menuBar?.setCenteredHeader()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // onStart updates metrics only for a fragment already marked active, so a restart does not
        // mark it active again.
        if (isActive) {
            metricsComponent.update()
        }
    }

    override fun onStop() {
        super.onStop()

        // Hosts other than GCFragmentActivity have no account service to stop.
        if (activity is GCFragmentActivity) {
            val sessionManager = getGoeventService("account") as SessionManager
            sessionManager.stopSyncing()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFastBackgroundDrawingRequested) {
            FastBackgroundDrawing.enable(this)
        }
    }

    open fun onSearchRequested(): Boolean {
        return false
    }

    open fun refreshAfterOTA() {

    }

    fun selectSegmentIfSegmented(id: Int) {
        segmentedView?.selectSegment(id)
    }

    /**
     * If the host is not a GCFragmentActivity or the service is not a GOManager, the
     * ClassCastException is printed and null is returned.
     */
    fun getGoeventService(name: String): GOManager? {
        try {
            return (activity as GCFragmentActivity).getGoeventService(name) as GOManager
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        return null
    }

    override fun startActivity(intent: Intent?) {
        // presentAsModal is null for a null intent, which the == true check treats the same as
        // false.
        val presentAsModal = intent?.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)
        if (presentAsModal == true) {
            activity?.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed)
        }

        // The blur below is applied after the launch, to the activity that stays underneath.
        activity?.startActivity(intent)

        if (intent?.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false) == true) {
            BlurUtils.blurBackground(activity)
        }
    }

    /**
     * Same modal and blur extras as startActivity, but here the transition is overridden after
     * launching through the fragment's own method.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
            activity?.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed)
        }
        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
            BlurUtils.blurBackground(activity)
        }
    }

    protected fun startFragment(fg: GOBaseFragment, clazz: Class<out GOBaseFragment>) {
        startFragment(fg, clazz, null)
    }

    fun startFragment(fg: GOBaseFragment, clazz: Class<out GOBaseFragment>, bundle: Bundle?) {
        // Modal screens, and screens of another host than MainMobileActivity (a link's one-screen
        // activity), open the fragment in a new activity.
        if (isFragmentModal() || activity !is MainMobileActivity) {
            // The new activity gets the class and bundle; fg is used only by the push branch.
            val intent = ActivityLauncher.intentFor(requireContext(), clazz, bundle)
            startActivity(intent)
        } else {
            (activity as MainMobileActivity).pushFragment(fg, clazz, bundle)
        }
    }

    /**
     * Does nothing when the host is neither MainMobileActivity nor GOOneFragmentActivity.
     */
    fun replaceFragment(clazz: Class<out GOBaseFragment>, args: Bundle) {
        val activity = activity
        if (activity is MainMobileActivity) {
            activity.replaceFragment(clazz, args)
        } else if (activity is GOOneFragmentActivity) {
            activity.replaceFragment(clazz, args)
        }
    }

    fun replaceFragment(fg: GOBaseFragment, clazz: Class<out GOBaseFragment>, args: Bundle) {
        val activity = activity
        if (activity is MainMobileActivity) {
            activity.replaceFragment(fg, clazz, args)
        } else if (activity is GOOneFragmentActivity) {
            // GOOneFragmentActivity has no overload taking an instance, so fg is ignored here.
            activity.replaceFragment(clazz, args)
        }
    }

    fun replaceFragment(fragmentClass: Class<out GOBaseFragment>, args: Bundle, containerId: Int): GOBaseFragment {
        // Reflection needs a public no-argument constructor on fragmentClass.
        val fragment = fragmentClass.getConstructor().newInstance() as GOBaseFragment
        fragment.setHasOptionsMenu(false)
        fragment.arguments = args
        // The fragment is marked active before it is attached; onFragmentActive skips metrics
        // because activity is still null.
        fragment.onFragmentActive()

        // Without a fragment manager the transaction is skipped, but the unattached fragment is
        // still returned.
        fragmentManager?.beginTransaction()?.let {
            it.replace(containerId, fragment!!)
            it.commit()
        }

        return fragment
    }
}
