/*
 * Builds the intents and fragments that open the fan-cam gallery, camera capture, photo review and
 * overlay list screens. Each builder picks a screen class and attaches the private directory and
 * overlay provider, plus the template fetcher when one is given. Fragments are created through
 * Kotlin reflection and get the fetcher in a Bundle under "TEMPLATE_FETCHER" before withParams is
 * applied. Intents carry the fetcher as the "template" extra instead. The cache-directory helper
 * gives the "fanCam" folder under the app cache.
 */
package net.pelvevik.androidcolocator.fancam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.telrenia.module.fancammodule.camera.capture.CameraCaptureFragment
import com.telrenia.module.fancammodule.camera.capture.PTCameraActivity
import com.telrenia.module.fancammodule.camera.overlaylist.OverlayListFragment
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListActivity
import com.telrenia.module.fancammodule.camera.review.PTPhotoReviewActivity
import com.telrenia.module.fancammodule.gallery.GalleryDefaultFragment
import com.telrenia.module.fancammodule.gallery.GalleryFragment
import com.telrenia.module.fancammodule.gallery.GalleryModeFragment
import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.fancammodule.types.GalleryMode
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.withParams
import java.io.File
import kotlin.reflect.full.primaryConstructor

/**
 * A non-null galleryMode selects GalleryModeFragment and null selects GalleryDefaultFragment, so
 * galleryFragment(hub, null, dir, null, provider) yields a GalleryDefaultFragment with no fetcher
 * Bundle; both branches pass the same three keys.
 */
fun galleryFragment(
    hub: PTHub,
    galleryMode: GalleryMode?,
    privateDir: File,
    templateFetcher: IJsonConfigFetcher?,
    overlayProvider: PTOverlayProvider
) : GalleryFragment {
    if (galleryMode != null) {
        // primaryConstructor is null for a class without a Kotlin primary constructor, in which
        // case the `!!` throws instead of returning a fragment.
        val fragment = GalleryModeFragment::class.primaryConstructor!!.call()
        // The Bundle is built only for a non-null fetcher; with null, this code sets no arguments.
        templateFetcher?.let { fetcher ->
            val args = Bundle()
            // putParcelable means the fetcher travels as a Parcelable and is rebuilt from the
            // Bundle, not passed as a live reference.
            args.putParcelable("TEMPLATE_FETCHER", fetcher)
            fragment.arguments = args
        }
        return fragment.withParams("dir" to privateDir, "galleryMode" to galleryMode, "overlayProvider" to overlayProvider)
    } else {
        val fragment = GalleryDefaultFragment::class.primaryConstructor!!.call()
        templateFetcher?.let { fetcher ->
            val args = Bundle()
            args.putParcelable("TEMPLATE_FETCHER", fetcher)
            fragment.arguments = args
        }
        return fragment.withParams("dir" to privateDir, "galleryMode" to galleryMode, "overlayProvider" to overlayProvider)
    }
}

/**
 * The "overlay" extra is added only for a non-null overlay; the template and overlayProvider
 * extras are put in both branches, even when templateFetcher is null.
 */
fun cameraIntent(
    hub: PTHub,
    overlay: PTOverlay?,
    privateDir: File,
    templateFetcher: IJsonConfigFetcher?,
    overlayProvider: PTOverlayProvider
) : Intent {
    // For example, a null overlay gives an intent for PTCameraActivity carrying only "dir" through
    // withParams, plus the two extras.
    return if (overlay != null) {
        Intent(hub.context, PTCameraActivity::class.java).withParams("dir" to privateDir, "overlay" to overlay)
            .putExtra("template", templateFetcher).putExtra("overlayProvider", overlayProvider)
    } else
        Intent(hub.context, PTCameraActivity::class.java).withParams("dir" to privateDir)
            .putExtra("template", templateFetcher).putExtra("overlayProvider", overlayProvider)
}

/**
 * Both branches build a CameraCaptureFragment; they differ only in whether the "overlay" key is
 * passed to withParams.
 */
fun cameraFragment(
    hub: PTHub,
    overlay: PTOverlay?,
    privateDir: File,
    templateFetcher: IJsonConfigFetcher?,
    overlayProvider: PTOverlayProvider
) : CameraCaptureFragment {
    return if (overlay != null) {
        val fragment = CameraCaptureFragment::class.primaryConstructor!!.call()
        templateFetcher?.let { fetcher ->
            val args = Bundle()
            args.putParcelable("TEMPLATE_FETCHER", fetcher)
            fragment.arguments = args
        }
        fragment.withParams("dir" to privateDir, "overlay" to overlay, "overlayProvider" to overlayProvider)
    } else {
        val fragment = CameraCaptureFragment::class.primaryConstructor!!.call()
        templateFetcher?.let { fetcher ->
            val args = Bundle()
            args.putParcelable("TEMPLATE_FETCHER", fetcher)
            fragment.arguments = args
        }
        fragment.withParams("dir" to privateDir, "overlayProvider" to overlayProvider)
    }
}

/**
 * templateFetcher defaults to null, so callers may pass just the hub and photo.
 */
fun photoReviewIntent(hub: PTHub, photo: PTPhoto, templateFetcher: IJsonConfigFetcher? = null) : Intent {
    return Intent(hub.context, PTPhotoReviewActivity::class.java).withParams("photo" to photo)
        .putExtra("template", templateFetcher)
}

/**
 * retOverlay is passed to the overlay list screen as a Boolean alongside the directory.
 */
fun overlayListIntent(hub: PTHub, retOverlay: Boolean, privateDir: File, templateFetcher: IJsonConfigFetcher?, overlayProvider: PTOverlayProvider) : Intent {
    return Intent(hub.context, PTOverlayListActivity::class.java).withParams("retOverlay" to retOverlay, "dir" to privateDir)
        .putExtra("template", templateFetcher).putExtra("overlayProvider", overlayProvider)
}

/**
 * Same fragment pattern as the camera builder, without an overlay.
 */
fun overlayListFragment(hub: PTHub, privateDir: File, templateFetcher: IJsonConfigFetcher?, overlayProvider: PTOverlayProvider) : OverlayListFragment {
    val fragment = OverlayListFragment::class.primaryConstructor!!.call()
    templateFetcher?.let { fetcher ->
        val args = Bundle()
        args.putParcelable("TEMPLATE_FETCHER", fetcher)
        fragment.arguments = args
    }
    return fragment.withParams("dir" to privateDir, "overlayProvider" to overlayProvider)
}

/**
 * java.io.File only forms the path <cacheDir>/fanCam; it does not create the folder on disk.
 */
fun getFanCamCacheDir(context: Context): File {
    return File(context.cacheDir, "fanCam")
}
