/*
 * Picks and shows a child screen in the ptfragment container, based on the "feature" and "params"
 * arguments and on whether the current user is registered. onAttach builds the factory and
 * onCreate reads the arguments, and both must run before onViewCreated loads the user in a
 * coroutine and calls showFragmentForUser. That method shows one of three things: the feature
 * screen, an internal link target, or a registration screen. Callbacks from the registration,
 * pass, check-in, scan and survey flows lead back into the same routing. Several of them also
 * write the chosen feature back into the arguments bundle.
 */
package com.telrenia

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import com.allevan.android.goevent.modules.store.SetCustomValue
import com.allevan.android.goevent.modules.store.StoreManager
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.allevan.android.summerfest.R
import com.telrenia.PTGOFactory.PathType
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.eventpass.pass.PassListener
import com.telrenia.module.ptcheckin.CheckInListener
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.models.PTUser
import com.telrenia.module.scantowin.ScanToWinListener
import kotlinx.coroutines.launch
import androidx.core.os.bundleOf
import net.pelvevik.androidcolocator.callbacks.ContentHost
import net.pelvevik.androidcolocator.common.InternalLinkRouter
import net.pelvevik.androidcolocator.common.UrlIntentFactory
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.registration.RegistrationFragmentFactory
import net.pelvevik.androidcolocator.request.RequestInfo
import net.pelvevik.androidcolocator.survey.CompletionListener
import net.pelvevik.androidcolocator.webbridge.WebBridge

internal class PTGOFragment : GOBaseFragment(), ContentHost, WebBridge, PassListener,
    CheckInListener, ScanToWinListener, CompletionListener {

    /**
     * Taken once when the fragment is constructed, and used only to build the registration
     * fragment.
     */
    private val hub: PTHub = PTCore.hub()

    /**
     * Set to "N/A" when the arguments have no "feature" key, and to null when there are no
     * arguments at all.
     */
    private var feature: String? = null

    /**
     * Both fields are lateinit: the factory is set in onAttach and params in onCreate, so any
     * routing call before those throws UninitializedPropertyAccessException.
     */
    private lateinit var ptgoFactory: PTGOFactory
    private lateinit var params: List<String>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ptgoFactory = PTGOFactory.from(context)
    }

    /**
     * Asks the base class to replace this screen with a new PTGOFragment opened on the event pass
     * feature with an empty params list.
     */
    override fun onCompleted() {
        replaceFragment(
            this,
            PTGOFragment::class.java,
            bundleOf(
                "feature" to PathType.EVENTPASS.type,
                "params" to arrayListOf<String>()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<GOBaseFragment>.onCreate(savedInstanceState)
        feature = arguments?.getString("feature", "N/A")
        // Throws IllegalArgumentException when the arguments or the "params" list are missing, so
        // callers must always supply both.
        params = requireNotNull(arguments?.getStringArrayList("params"))
    }

    override fun onDeeplink(deeplink: Uri, bundle: Bundle?): Boolean {
        // Returns true even when the handler finds no fragment, so every deeplink counts as
        // handled. The "marker" argument is set only when a fragment was found and shown.
        PTCore.core.deeplinkHandler().getFragmentOrNull(deeplink)?.let {
            childFragmentManager.beginTransaction()
                .also { ft -> ft.replace(R.id.ptfragment, it) }
                .commit()
            arguments?.putString("marker", "deeplink")
        }
        return true
    }

    /**
     * Ignores payload and codeType and always shows the same configured title and message. Nothing
     * is shown while the fragment is detached, because context is then null.
     */
    override fun showErrorDialog(payload: String, codeType: CodeType) {
        context?.let {
            AlertDialog.Builder(it)
                .setTitle(
                    ConfigManager.getInstance(context)
                        .getString(813007)
                )
                .setMessage(
                    ConfigManager.getInstance(context)
                        .getString(813008)
                )
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.go_patronbase_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies to the whole activity window, so the window resizes when the soft keyboard
        // opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Runs in the fragment's lifecycleScope, so the work is cancelled if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            showFragmentForUser(
                PTCore.core.getCurrentUser()
            )
        }
    }

    private fun showFragmentForUser(ptUser: PTUser?) {
         context?.let { ctx ->
             val regUrl = ConfigManager.getInstance(ctx)
                 .getString(100012)
             // Only the first param is used as a URL. It is null when params is empty.
             val paramUrl = params.getOrNull(0)

            when {
                // A null user or a null status counts as not registered.
                ptUser?.status?.isRegistered() == true -> {
                    // This handles a registered user whose webview URL points at the registration
                    // page. For example, a param with the path /signup matches a registration URL
                    // with the path /signup even on another host, so the event pass is shown
                    // instead.
                    if (ptgoFactory.findPathType(feature) == PathType.WEBVIEW && regUrl.isSamePath(paramUrl ?: "")) {
                        createFragment(PathType.EVENTPASS, emptyList())?.let {
                            childFragmentManager.beginTransaction()
                                .also { ft -> ft.replace(R.id.ptfragment, it) }
                                .commit()
                        }
                    } else if (InternalLinkRouter.hasInternalTarget(ctx, paramUrl)) {
                        paramUrl?.let { openInternalUrl(it) }
                    } else {
                        createFragmentForFeature(feature, params)?.let {
                            childFragmentManager.beginTransaction()
                                .also { ft -> ft.replace(R.id.ptfragment, it) }
                                .commit()
                        }
                    }
                }
                else -> {
                    // Unregistered users may still open the fancam feature without being sent to
                    // registration.
                    if (ptgoFactory.findPathType(feature) == PathType.FANCAM) {
                        createFragmentForFeature(feature, params)?.let {
                            childFragmentManager.beginTransaction()
                                .also { ft -> ft.replace(R.id.ptfragment, it) }
                                .commit()
                        }
                    } else {
                        val directParamUrl = paramUrl?.takeIf {
                            ptgoFactory.findPathType(feature) == PathType.WEBVIEW && it.startsWith(
                                "internal://"
                            )
                        }

                        childFragmentManager.beginTransaction()
                            .also { ft ->
                                ft.replace(R.id.ptfragment,
                                            RegistrationFragmentFactory.getRegFragment(hub, regUrl, directParamUrl, ConfigManager.getInstance(ctx).getString(813100),
                                                MultiProjectManager.gomanagerProject))
                            }
                            .commit()
                    }
                }
            }
        }
    }

    // Compares only the path parts of both URLs; unparsable input counts as different.
    private fun String.isSamePath(other: String) = try {
        Uri.parse(this).path?.let { Uri.parse(other).path == it } ?: false
    } catch (e: Exception) {
        false
    }

    // region createFragment helpers
    private fun createFragment(
        path: PathType?,
        params: List<String>
    ): PTBaseFragment? {
        // Writes the resolved type back into the arguments, so the chosen feature stays with the
        // fragment. A null path stores null.
        arguments?.putString("feature", path?.type)
        return ptgoFactory.createFragment(path, params)
    }

    private fun createFragmentForFeature(
        feature: String?,
        params: List<String>
    ): PTBaseFragment? =
        createFragment(ptgoFactory.findPathType(feature), params)
    // endregion

    // region internal
    private fun openInternalUrl(url: String) {
        val target =
            ActivityLauncher.resolveTarget(context, url.replace("internal://", "")) ?: return
        @Suppress("DEPRECATION")
        if (activity?.intent?.extras?.getBoolean("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false) == true) {
            val fm = activity?.supportFragmentManager
            if (fm != null) {
                fm.beginTransaction()
                    .also {
                        it.replace(
                            R.id.ptfragment,
                            target.targetClass.getConstructor().newInstance()
                                .apply {
                                    setHasOptionsMenu(true)
                                    arguments = target.arguments
                                },
                            target.targetClass.simpleName
                        )
                    }
                    .commitAllowingStateLoss()
            }
        } else {
            // The unchecked cast assumes the target is a GOBaseFragment. Nothing happens if the
            // activity is not a MainMobileActivity.
            @Suppress("UNCHECKED_CAST")
            (activity as? MainMobileActivity)?.replaceFragment(
                target.targetClass as Class<out GOBaseFragment>,
                target.arguments
            )
        }
    }

    // endregion

    override fun showDefaultFragment() {
        // Rebuilds the screen for the stored feature and params. showParamsFragment below does
        // exactly the same.
        createFragmentForFeature(feature, params)?.let {
            childFragmentManager.beginTransaction()
                .also { ft -> ft.replace(R.id.ptfragment, it) }
                .commit()
        }
    }

    override fun showParamsFragment() {
        createFragmentForFeature(feature, params)?.let {
            childFragmentManager.beginTransaction()
                .also { ft -> ft.replace(R.id.ptfragment, it) }
                .commit()
        }
    }

    /**
     * These callbacks are accepted but take no action.
     */
    override fun onMessage(url: String?) {}
    override fun onMessage2(url: String) {}
    override fun onEvent(errorCode: Int, failingUrl: String) {}
    override fun onBackPressed2() {}
    override fun onFinished() {}
    override fun onLoaded() {}
    override fun onRefresh() {}
    override fun onDismiss() {}

    override fun onScanRequested(): Boolean {
        // Records scanner as the current feature and returns false.
        arguments?.putString("feature", PathType.SCANNER.type)
        return false
    }

    /**
     * Posts the registration flag to the store on the main thread, because this callback may
     * arrive off it, then calls fetchTags(true) and reroutes.
     */
    override fun buildRequest(data: RequestInfo, url: String?): String? {
        Handler(Looper.getMainLooper()).post {
            context?.let{
                val storeManager = StoreManager.from(it)
                storeManager.store.dispatch(SetCustomValue("registration_status", "true"))
            }
        }

        fetchTags(true)

        // The let block yields Unit for any non-null url, so the elvis branch runs only when url
        // is null. That branch shows the routing for a PTUser built from "registered".
        url?.let {
            verbose("Redirecting to fixed URL: $it")
            if (it.startsWith("internal://")) {
                val urlString =
                    if (InternalLinkRouter.hasInternalTarget(context, it))
                        it
                    else {
                        // Drop the appended deviceId parameter, if there is one
                        val deviceIdIndex = it.indexOf("deviceId")
                        if (deviceIdIndex > 0) it.substring(0, deviceIdIndex - 1) else it
                    }

                // If even the trimmed URL has no internal target, the request is dropped silently.
                if (InternalLinkRouter.hasInternalTarget(context, urlString)) {
                    openInternalUrl(urlString)
                }
            } else {
                // toBoolean is true only for "true", ignoring case. A missing config value counts
                // as false.
                val openInBrowser = ConfigManager.getInstance(context)
                    ?.getString(900006)?.toBoolean() == true

                if (openInBrowser) {
                    startActivity(UrlIntentFactory.createUrlIntent(context, url))
                } else return it
            }
        }?: showFragmentForUser(PTUser("registered"))
        return null
    }
}
