/*
 * Finds event images by name and loads them with Glide into image views or targets, or decodes
 * them straight into bitmaps and drawables. On construction and on each flush, two image
 * directories are scanned into name-to-path maps. Most lookups then try a downloaded file first,
 * then a bundled drawable resource found by name, and for some photo types a remote URL. Names of
 * shared artwork get the current project's prefix, so several projects can keep their own copies
 * in one app. A single instance is kept in the companion object and reused by every caller.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.Base64
import android.util.DisplayMetrics
import android.util.StateSet
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.zxing.Dimension
import com.allevan.android.goevent.gcframework.BitmapMemoryCache
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.common.StorageUtils
import net.pelvevik.androidcolocator.drawable.ThemedIconDrawable
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

/**
 * Locates images in downloaded files, bundled resources or remotely, and loads them with Glide into image views or as bitmaps.
 */
class GOImageManager private constructor(context: Context) : CacheFlushable {

    /**
     * Base name to absolute path for files in the images directory, where per-record photos are
     * looked up by the name from buildFileName; null only until initialize runs in init.
     */
    private var diskFiles: HashMap<String, String>? = null
    /**
     * Same kind of map for the design directory, which holds project-prefixed artwork such as
     * defaults, icons and state drawables.
     */
    private var cacheFiles: HashMap<String, String>? = null
    /**
     * Scaling options used whenever a design or disk file is decoded into a drawable or cached
     * bitmap; set by initialize.
     */
    private var decodeOptions: BitmapFactory.Options? = null
    private val appContext = context.applicationContext

    /**
     * The suffix goes right after the record index in buildFileName, so the first photo has none
     * and the second ends in "_2".
     */
    enum class PhotoSlot(val suffix: String) {
        PHOTO_1(""),
        PHOTO_2("_2"),
    }

    /**
     * The prefix is the first part of every built photo file name.
     */
    enum class ImageType(val prefix: String) {
        THUMBNAIL("th"),
        DETAIL_VIEW("dt"),
        DISCOVER("ds"),
    }

    /**
     * Capture group numbers in imageFilePattern for the base name and the extension.
     */
    private enum class FileNamePart(val group: Int) {
        NAME(1),
        EXTENSION(2),
    }

    /**
     * On failure, shows the given drawable itself and returns true, which tells Glide the failure
     * is handled; with no drawable it returns false and Glide handles the failure as usual.
     * onResourceReady returns false so Glide sets the loaded bitmap as normal.
     */
    class FallbackRequestListener(
        private val fallbackDrawable: Drawable?,
        private val targetView: ImageView
    ) : RequestListener<Bitmap> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            return if (fallbackDrawable != null) {
                targetView.setImageDrawable(fallbackDrawable)
                true
            } else {
                false
            }
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ) = false
    }

    private fun initialize(context: Context) {
        System.currentTimeMillis()
        val metrics = context.resources.displayMetrics
        decodeOptions = BitmapFactory.Options().apply {
            // Files are treated as drawn for twice the default density and scaled to the screen:
            // on a 1.5 density screen the target is 240, so a 200 pixel wide file decodes at 200 *
            // 240 / 320 = 150 pixels.
            inDensity = DisplayMetrics.DENSITY_DEFAULT * 2
            inTargetDensity = (metrics.density * DisplayMetrics.DENSITY_DEFAULT).toInt()
            inScaled = true
        }
        // Each call builds new maps, so files added or removed since the last scan only show up
        // after flush.
        diskFiles = scanImageFiles(File(StorageUtils.getImagesDir(context)))
        cacheFiles = scanImageFiles(File(StorageUtils.getDesignDir(context)))
    }

    private fun loadInto(context: Context, imageData: Any?, targetView: ImageView, fallbackDrawable: Drawable? = null) {
        // Any other model, null included, is ignored and the view keeps what it showed before.
        if (imageData is String || imageData is Int || imageData is File) {
            // Loads at the source's own pixel size with no Glide transformation; fitting to the
            // view is left to the ImageView's scale type.
            val options = RequestOptions().dontTransform()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

            Glide.with(context).asBitmap()
                .apply(options)
                .load(imageData)
                .addListener(FallbackRequestListener(fallbackDrawable, targetView)).into(targetView)
        }
    }

    // Maps the base name of every image file in the directory to its absolute path.
    private fun scanImageFiles(directory: File): HashMap<String, String> {
        val files = HashMap<String, String>()
        // A missing directory gives an empty map, so every lookup falls through to bundled
        // resources.
        if (!directory.exists() || !directory.isDirectory) return files

        val children = directory.listFiles()
        if (children != null) {
            for (child in children) {
                try {
                    // With find and a greedy first group, "a.b.png" gives the name "a.b";
                    // extensions are matched case-sensitively, so "a.PNG" is skipped.
                    val matcher = imageFilePattern.matcher(child.name)
                    if (matcher.find()) {
                        val fileName = matcher.group(FileNamePart.NAME.group)
                        if (fileName != null) {
                            // If two files share a base name, such as a.jpg and a.png, the one
                            // listed later replaces the earlier one.
                            files[fileName] = child.absolutePath
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        return files
    }

    private fun withProjectPrefix(imageName: String): String {
        // Hyphens become underscores so the prefixed name can also be a resource name: project
        // "fest-2" turns "default_th" into "fest_2_default_th". Names already starting with the
        // prefix are returned as they are, so applying this twice changes nothing.
        val projectPrefix = MultiProjectManager.gomanagerProject.replace("-", "_")
        return if (!imageName.startsWith(projectPrefix)) "${projectPrefix}_$imageName" else imageName
    }

    private fun loadImage(view: ImageView,
                          photoType: ImageType,
                          elementId: Int,
                          recordIndex: Int,
                          photoFileName: String?,
                          slot: PhotoSlot,
                          fallbackName: String,
                          allowRemoteFallback: Boolean) {

        val context = view.context
        // With no photo name, the prefixed fallback is shown, taken from the design directory
        // first and otherwise from a bundled resource.
        if (photoFileName == null || photoFileName.isBlank()) {
            val imageName = withProjectPrefix(fallbackName)
            if (cacheFiles?.containsKey(imageName) == true) {
                cacheFiles?.get(imageName)?.let { loadInto(context, File(it), view) }
            } else {
                loadInto(context, ResourceLocator.get(context).find(imageName), view)
            }

            return
        }

        // The built name is the key used in the images directory, in bundled resources and in the
        // remote URL.
        val fileName = buildFileName(photoType, elementId, recordIndex, slot, photoFileName)
        val localPath = diskFiles?.get(fileName)
        if (localPath == null) {
            val resId = ResourceLocator.get(context).find(fileName)
            if (resId > 0) {
                loadInto(context, resId, view)
            } else if (allowRemoteFallback) {
                val remoteUrl = String.format(Locale.US, "https://images.example/festival/mobile/%s.jpg", fileName)
                loadInto(context, remoteUrl, view, getCachedDrawable(fallbackName))
            } else if (cacheFiles?.containsKey(withProjectPrefix(fallbackName)) == true) {
                cacheFiles?.get(withProjectPrefix(fallbackName))?.let { loadInto(context, File(it), view) }
            } else {
                loadInto(context, ResourceLocator.get(context).find(withProjectPrefix(fallbackName)), view)
            }
        } else {
            // The local path is handed to Glide as a "file:" string, so it is loaded like any
            // other string model.
            val url = String.format(Locale.US, "file:%s", localPath)
            loadInto(context, url, view)
        }
    }

    private fun applyTransform(options: RequestOptions, transformation: Transformation<Bitmap>?): RequestOptions {
        // A null transformation leaves the options as they are.
        return transformation?.let { options.transform(it) } ?: options
    }

    private fun loadWithOptions(imageName: String, imageView: ImageView?, transformation: Transformation<Bitmap>?, target: Target<Bitmap>?, options: RequestOptions) {
        val transformedOptions = applyTransform(options, transformation)
        val builder = Glide.with(appContext).asBitmap().apply(transformedOptions).load(imageName)
        applyTarget(imageView, target, builder)
    }

    private fun loadWithDimension(imageName: String, imageView: ImageView?, transformation: Transformation<Bitmap>?, target: Target<Bitmap>?, fitInside: Dimension?) {
        var base = RequestOptions()
        if (fitInside != null) {
            // Requests exactly the given size and crops to fill it; with no dimension Glide picks
            // its own size.
            base = base.override(fitInside.width, fitInside.height).centerCrop()
        }

        val transformedOptions = applyTransform(base, transformation)
        val builder = Glide.with(appContext).asBitmap().apply(transformedOptions).load(imageName)
        applyTarget(imageView, target, builder)
    }

    private fun applyTarget(imageView: ImageView?, target: Target<Bitmap>?, builder: RequestBuilder<Bitmap>) {
        // A target wins over an image view; if both are null the request is built but never
        // started.
        if (target != null) {
            builder.into(target)
        } else if (imageView != null) {
            builder.into(imageView)
        }
    }

    private fun loadWithPlaceholder(imageName: String, imageView: ImageView?, transformation: Transformation<Bitmap>?, target: Target<Bitmap>?, placeholderRes: Int) {
        val options = RequestOptions().placeholder(placeholderRes)
        loadWithOptions(imageName, imageView, transformation, target, options)
    }

    private fun loadWithPlaceholderAndError(imageName: String, imageView: ImageView?, transformation: Transformation<Bitmap>?, target: Target<Bitmap>?, placeholderRes: Int, errorRes: Int) {
        val options = RequestOptions().placeholder(placeholderRes).error(errorRes)
        loadWithOptions(imageName, imageView, transformation, target, options)
    }

    private fun loadDrawable(drawableName: String, drawablePath: String?): Drawable? {
        // A blank name gives null even when a file path is passed.
        if (drawableName.isBlank()) return null

        val res = appContext.resources
        // A design or disk file wins over a bundled drawable of the same name and is decoded with
        // the density scaling; getIdentifier gives 0 when no drawable has that name.
        return if (!drawablePath.isNullOrBlank()) {
            val bitmap = BitmapFactory.decodeFile(drawablePath, decodeOptions)
            BitmapDrawable(res, bitmap)
        } else {
            val resId = res.getIdentifier(drawableName, "drawable", appContext.packageName)
            if (resId != 0) {
                ResourcesCompat.getDrawable(res, resId, null)
            } else {
                null
            }
        }
    }

    fun getPrefixedName(imageName: String): String = withProjectPrefix(imageName)

    /**
     * Same order of lookup as loadImage but synchronous and never remote: images directory file,
     * then bundled resource, then the fallback through loadBitmap with its cache. The disk file is
     * decoded without decodeOptions, so it stays at its stored pixel size.
     */
    fun getBitmap(photoType: ImageType, elementId: Int, recordIndex: Int, photoFileName: String?, slot: PhotoSlot, fallbackName: String?): Bitmap? {
        val fileName = buildFileName(photoType, elementId, recordIndex, slot, photoFileName)
        val localPath = diskFiles?.get(fileName)
        return if (localPath == null) {
            val resId = ResourceLocator.get(appContext).find(fileName)
            if (resId > 0) BitmapFactory.decodeResource(appContext.resources, resId) else fallbackName?.let { loadBitmap(it) }
        } else {
            BitmapFactory.decodeFile(localPath)
        }
    }

    fun getPressableDrawable(drawableName: String?, pressedDrawableName: String?): Drawable? = buildStateDrawable(drawableName, pressedDrawableName, null)

    private fun buildStateDrawable(normalDrawable: String?, pressedDrawable: String?, selectedDrawable: String?): Drawable? = createStateDrawable(normalDrawable, pressedDrawable, selectedDrawable, null)

    /**
     * Returns null when there is no normal drawable; each other state is added only when its name
     * is not blank, and every name gets the project prefix and is looked up in the design
     * directory before resources.
     */
    fun createStateDrawable(normalDrawable: String?, pressedDrawable: String?, selectedDrawable: String?, focusedDrawable: String?): Drawable? {
        if (normalDrawable == null || normalDrawable.isBlank()) {
            return null
        } else {
            val states = StateListDrawable()
            if (!pressedDrawable.isNullOrBlank()) {
                states.addState(intArrayOf(android.R.attr.state_pressed), getCachedDrawable(withProjectPrefix(pressedDrawable)))
            }

            if (!selectedDrawable.isNullOrBlank()) {
                states.addState(intArrayOf(android.R.attr.state_selected), getCachedDrawable(withProjectPrefix(selectedDrawable)))
            }

            if (!focusedDrawable.isNullOrBlank()) {
                states.addState(intArrayOf(android.R.attr.state_focused), getCachedDrawable(withProjectPrefix(focusedDrawable)))
            }

            // A StateListDrawable uses the first state that matches, so the wildcard entry must be
            // added last; added first, it would hide the pressed, selected and focused images.
            states.addState(StateSet.WILD_CARD, getCachedDrawable(withProjectPrefix(normalDrawable)))
            return states
        }
    }

    fun clearImage(imageView: ImageView) {
        // Cancels any pending request for the view first, so a late result cannot fill a view that
        // was cleared or reused.
        Glide.with(appContext).clear(imageView)
        imageView.setImageDrawable(null)
    }

    fun loadDetailImage(imageView: ImageView, elementId: Int, recordIndex: Int, photoFileName: String?) {
        loadImage(imageView, ImageType.DETAIL_VIEW, elementId, recordIndex, photoFileName, PhotoSlot.PHOTO_1, "default_dt", true)
    }

    fun loadDiscoverImage(imageView: ImageView, elementId: Int, recordIndex: Int, photoFileName: String?) {
        loadImage(imageView, ImageType.DISCOVER, elementId, recordIndex, photoFileName, PhotoSlot.PHOTO_1, "default_ds", true)
    }

    /**
     * Tries the prefixed resource, then the unprefixed one, then a design directory file under the
     * unprefixed name; otherwise the name itself goes to Glide, as a URL or path.
     */
    fun loadImageByName(imageName: String, imageView: ImageView) {
        val context = imageView.context
        var id = ResourceLocator.get(context).find(getPrefixedName(imageName))
        if (id == 0) {
            id = ResourceLocator.get(context).find(imageName)
        }

        if (id > 0) {
            loadInto(context, id, imageView)
        } else if (cacheFiles?.containsKey(imageName) == true) {
            cacheFiles?.get(imageName)?.let { loadInto(context, File(it), imageView) }
        } else {
            loadInto(context, imageName, imageView)
        }
    }

    fun loadSizedImage(imageName: String, imageView: ImageView?, width: Int, height: Int) = loadWithDimension(imageName, imageView, null, null, Dimension(width, height))
    /**
     * The placeholder name is resolved to a resource id by ResourceLocator before the request is
     * built.
     */
    fun loadPlaceholderImage(imageName: String, imageView: ImageView?, placeholderName: String?) = loadWithPlaceholder(imageName, imageView, null, null, ResourceLocator.get(appContext).find(placeholderName))
    fun loadErrorImage(imageName: String, imageView: ImageView?, placeholderName: String?, errorName: String?) = loadWithPlaceholderAndError(imageName, imageView, null, null, ResourceLocator.get(appContext).find(placeholderName), ResourceLocator.get(appContext).find(errorName))
    fun loadImageWithListener(imageName: String, target: Target<Bitmap>?) = loadWithDimension(imageName, null, null, target, null)
    fun loadTransformedImage(imageName: String, imageView: ImageView?, transformation: Transformation<Bitmap>?) = loadWithDimension(imageName, imageView, transformation, null, null)

    /**
     * Thumbnails use the "default_th" fallback and never go remote.
     */
    fun loadThumbnail(imageView: ImageView, elementId: Int, recordIndex: Int, photoFileName: String?) {
        loadImage(imageView, ImageType.THUMBNAIL, elementId, recordIndex, photoFileName, PhotoSlot.PHOTO_1, "default_th", false)
    }

    /**
     * Passes the system's trim level on so Glide can free memory to match.
     */
    fun trimMemory(level: Int) {
        Glide.get(appContext).onTrimMemory(level)
    }

    /**
     * Rescans both directories and rebuilds the decode options; bitmaps already held in
     * BitmapMemoryCache are kept, so loadBitmap can still return ones decoded before the rescan.
     */
    override fun flush(context: Context) {
        initialize(context)
    }

    fun clearMemoryCache() {
        Glide.get(appContext).clearMemory()
    }

    fun createAutoColorImage(name: String): ThemedIconDrawable? = createTintedImage(name, "autocolor_pressed", null)
    /**
     * Results are cached under the prefixed name; a recycled bitmap in the cache counts as a miss
     * and is decoded again and replaced.
     */
    fun loadBitmap(name: String): Bitmap? {
        if (name.isBlank()) return null

        val memoryCache = BitmapMemoryCache.getInstance()
        val prefixedName = withProjectPrefix(name)
        var bitmap = memoryCache[prefixedName]
        if (bitmap != null && !bitmap.isRecycled) return bitmap

        val localPath = cacheFiles?.get(prefixedName)
        bitmap = if (localPath != null) {
            // Design directory files are decoded with the density scaling; bundled resources are
            // decoded by decodeResource.
            BitmapFactory.decodeFile(localPath, decodeOptions)
        } else {
            val resId = appContext.resources.getIdentifier(prefixedName, "drawable", appContext.packageName)
            if (resId != 0) BitmapFactory.decodeResource(appContext.resources, resId) else null
        }

        // A failed decode is not cached, so the next call tries again.
        if (bitmap != null) memoryCache.put(prefixedName, bitmap)
        return bitmap
    }

    fun createTintedImage(name: String, pressedDrawable: String?, unpressedDrawable: String?): ThemedIconDrawable? = createTintedImageWithOverlay(name, pressedDrawable, unpressedDrawable, null)
    fun createTintedImageWithOverlay(name: String, pressedDrawable: String?, unpressedDrawable: String?, overlayDrawable: String?): ThemedIconDrawable? =
        createTintedImageWithMode(name, pressedDrawable, unpressedDrawable, overlayDrawable, PorterDuff.Mode.SRC_ATOP)

    /**
     * A design directory file is decoded and passed as a bitmap; a bundled drawable is passed by
     * its prefixed name; with neither, the result is null. A null tint mode selects the
     * constructor without a mode.
     */
    fun createTintedImageWithMode(name: String, pressedDrawable: String?, unpressedDrawable: String?, overlayDrawable: String?, tintMode: PorterDuff.Mode?): ThemedIconDrawable? {
        if (name.isBlank()) return null

        val prefixedName = withProjectPrefix(name)
        val localPath = cacheFiles?.get(prefixedName)
        val res = appContext.resources

        return if (!localPath.isNullOrBlank()) {
            val bitmap = BitmapFactory.decodeFile(localPath, decodeOptions)
            if (tintMode != null) {
                ThemedIconDrawable(appContext, bitmap, pressedDrawable, unpressedDrawable, overlayDrawable, tintMode)
            } else {
                ThemedIconDrawable(appContext, bitmap, pressedDrawable, unpressedDrawable, overlayDrawable)
            }
        } else {
            val resId = res.getIdentifier(prefixedName, "drawable", appContext.packageName)
            if (resId != 0) {
                if (tintMode != null) {
                    ThemedIconDrawable(appContext, prefixedName, pressedDrawable, unpressedDrawable, overlayDrawable, tintMode)
                } else {
                    ThemedIconDrawable(appContext, prefixedName, pressedDrawable, unpressedDrawable, overlayDrawable)
                }
            } else null
        }
    }

    /**
     * Looks in the design directory; with checkProjectSpecificName false the name is used exactly
     * as given, both for the file and the resource lookup.
     */
    fun getCachedDrawable(name: String, checkProjectSpecificName: Boolean = true): Drawable? {
        var drawableName = name
        if (checkProjectSpecificName) {
            drawableName = withProjectPrefix(name)
        }
        return loadDrawable(drawableName, cacheFiles?.get(drawableName))
    }

    fun createLeftMenuImage(name: String): ThemedIconDrawable? = createTintedImage(name, "leftmenu_item_autocolor_pressed", null)

    fun buildFileName(photoType: ImageType, elementId: Int, recordIndex: Int, slot: PhotoSlot, photoFileName: String?): String {
        // With prefix "th", a singular name of "artist", index 7, PHOTO_2 and "abc", the result is
        // "th_artist_7_2_abc"; a null photo name is written as "null".
        return String.format(Locale.US, "%s_%s_%d%s_%s", photoType.prefix, PreferenceKeys.singularName(elementId), recordIndex, slot.suffix, photoFileName)
    }

    /**
     * Only bundled drawables under the prefixed name are encoded, never downloaded files; any
     * exception during decoding or compression gives null.
     */
    fun encodeImageToBase64(imageName: String): String? {
        try {
            val prefixedName = withProjectPrefix(imageName)
            val id = appContext.resources.getIdentifier(prefixedName, "drawable", appContext.packageName)
            if (id == 0) return null

            val bitmap = BitmapFactory.decodeResource(appContext.resources, id)
            return ByteArrayOutputStream().use { baos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                // Base64.DEFAULT breaks the output into lines, so the string contains newlines.
                Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            }
        } catch (e: Exception) {
            "Failed to load default image $imageName"
            return null
        }
    }

    /**
     * Same as getCachedDrawable but looks in the images directory instead of the design directory.
     */
    fun getDiskDrawable(name: String, checkProjectSpecificName: Boolean = true): Drawable? {
        var drawableName = name
        if (checkProjectSpecificName) {
            drawableName = withProjectPrefix(name)
        }
        return loadDrawable(drawableName, diskFiles?.get(drawableName))
    }

    fun getDrawable(name: String): Drawable? = getCachedDrawable(name)
    fun getDrawableFromDisk(name: String): Drawable? = getDiskDrawable(name)

    companion object {
        // Only lowercase jpg, jpeg, png and gif names are indexed by scanImageFiles.
        private val imageFilePattern = Pattern.compile("(.*)\\.(jpg|jpeg|png|gif)")
        // Created on first request and holds only the application context, so callers can pass any
        // context.
        private var instance: GOImageManager? = null

        @JvmStatic
        fun getInstance(context: Context): GOImageManager {
            if (instance == null) {
                instance = GOImageManager(context)
            }
            return instance as GOImageManager
        }
    }

    /**
     * Runs after the property initializers above, so appContext is set and both maps are filled
     * before any method is called.
     */
    init {
        initialize(context)
    }
}
