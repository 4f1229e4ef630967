/*
 * Shows the overlays of a PTOverlayProvider as a three-column grid, or goes straight to the camera
 * screen when the provider has none. onViewCreated reads the work directory, template and provider
 * from the arguments, builds a view model around the provider, shows a progress view while
 * getStyleWithOverlays runs through onUI, then installs the adapter and applies the header and
 * background images. A tapped overlay is offered first to the host activity and then to the
 * activity's fragments through OverlaySelectionListener, and the camera opens only when neither
 * handles it.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.fancammodule.support.OverlayImageLoader
import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.media.PTMediaTarget
import net.pelvevik.androidcolocator.fancam.R
import net.pelvevik.androidcolocator.fancam.cameraIntent
import java.io.File

class OverlayListFragment : PTBaseFragment() {

    private lateinit var viewModel: PTOverlayListViewModel
    private lateinit var overlayProvider: PTOverlayProvider

    /**
     * These getters call requireView on every access, so they work only while the fragment has a
     * view.
     */
    private val progress_view get() = requireView().findViewById<View>(R.id.progress_view)
    private val overlayList get() = requireView().findViewById<RecyclerView>(R.id.overlayList)
    private val header get() = requireView().findViewById<ImageView>(R.id.header)

    /**
     * Passes the same work directory, template and provider on to the camera; selectedOverlay is
     * null when no overlay was picked.
     */
    private fun openOverlayActivity(workDir: File, selectedOverlay: PTOverlay?, template: IJsonConfigFetcher?, provider: PTOverlayProvider) {
        startActivity(
                cameraIntent(
                        PTCore.hub(),
                        selectedOverlay,
                        workDir,
                        template,
                        provider
                )
        )
    }

    /**
     * Exactly one of the progress view and the list is visible at a time.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            progress_view.visibility = View.VISIBLE
            overlayList.visibility = View.GONE
        } else {
            progress_view.visibility = View.GONE
            overlayList.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_overlay_list, container, false)
    }

    override fun onResume() {
        super.onResume()

        // onViewCreated runs before this and sets overlayProvider; when it has no overlays the
        // camera has already been started, so the host activity is finished rather than left
        // showing an empty list.
        if (overlayProvider.overlays().isEmpty()) {
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // "dir" and "overlayProvider" must be present or requireNotNull throws; "template" may be
        // missing and is then passed on as null.
        val workDir = requireNotNull(arguments?.getSerializable("dir")) as File
        val templateFetcher = arguments?.getParcelable<IJsonConfigFetcher>("template")
        overlayProvider = requireNotNull(arguments?.getParcelable("overlayProvider"))

        // viewModel is initialised only in the else branch, so nothing in the empty case may touch
        // it.
        if (overlayProvider.overlays().isEmpty()) {
            openOverlayActivity(workDir, null, templateFetcher, overlayProvider)
        } else {
            viewModel = getConfiguredViewModel(
                    PTOverlayListViewModel::class.java,
                    object : ViewModelProvider.Factory {
                        // The factory ignores modelClass and always builds a
                        // PTOverlayListViewModel for this provider.
                        override fun <T : ViewModel> create(modelClass: Class<T>): T = PTOverlayListViewModel(overlayProvider) as T
                    }
            )

            overlayList.layoutManager = GridLayoutManager(view.context, 3)
            showLoading(true)
            // The first block yields a style and the overlay list, which the second block receives
            // destructured as (style, data).
            onUI(
                    { viewModel.getStyleWithOverlays() },
                    {
                        (style, data) ->

                        showLoading(false)
                        // The style may be null, in which case cells get no item background.
                        overlayList.adapter = OverlayListAdapter(
                                OverlayImageLoader(context),
                                data,
                                style?.overlaysStyle?.itemBg,
                                onItemClick = { overlay ->

                                    // The hosting activity gets the selection first, then its fragments; otherwise the camera is opened.
                                    val handledByActivity = activity is OverlaySelectionListener
                                            && (activity as OverlaySelectionListener).onOverlaySelected(overlay)
                                    val handledByFragment = !handledByActivity && (activity?.supportFragmentManager?.fragments
                                            ?.let { fragments ->
                                                checkFragmentsFlow({ lis: OverlaySelectionListener ->
                                                    lis.onOverlaySelected(overlay)
                                                }, fragments, OverlaySelectionListener::class.java)
                                            } ?: false)

                                    if (!handledByActivity && !handledByFragment) {
                                        // Opens the camera with the tapped overlay and the
                                        // directory, template and provider read in onViewCreated.
                                        openOverlayActivity(workDir, overlay, templateFetcher, overlayProvider)
                                    }
                                }
                        )

                        // The header view is left unchanged when the style defines no header
                        // image.
                        style?.overlaysStyle?.header?.let { headerImage ->
                            ml().load(headerImage, PTMediaTarget.Into(header)).asDrawable()
                        }

                        // The background is loaded to match the list's size and set on the list in
                        // the get callback.
                        style?.overlaysStyle?.bg?.let { bg ->
                            ml().load(bg, PTMediaTarget.MatchView(overlayList)).asDrawable().get({ background ->
                                overlayList.background = background
                            })
                        }

                    }
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
