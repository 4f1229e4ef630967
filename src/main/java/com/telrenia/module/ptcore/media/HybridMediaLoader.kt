/*
 * Loads images through Glide and video through PTVideoLoader. An image load returns an IResType
 * whose bitmap, drawable, GIF or file choice picks Glide's resource type and hands it to build.
 * Build chains the source, transformation, placeholder and error, then either binds to a view with
 * a listener or submits a sized future. Media loads start the video and the image independently,
 * fetching the image on the IO dispatcher and showing it on the main thread. Preload warms Glide
 * at original size.
 */
package com.telrenia.module.ptcore.media

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HybridMediaLoader(val context: Context) : PTMediaLoader {
    private val videoLoader = PTVideoLoader(context)

    private fun <T : Any> build(
        reqBuilder: RequestBuilder<T>,
        image: PTImage,
        target: PTMediaTarget,
        placeholder: PTImage.Local?,
        error: PTImage.Local?,
        transformation: PTMediaTransformation?,
    ): IRequest<T> {
        // Local loads a resource id, FromUrl a URL, FromUri a URI, and Color a ColorDrawable built
        // from the color value.
        val imageReqBuilder = when (image) {
            is PTImage.Local -> reqBuilder.load(image.res)
            is PTImage.FromUrl -> reqBuilder.load(image.url)
            is PTImage.FromUri -> reqBuilder.load(image.uri)
            is PTImage.Color -> reqBuilder.load(ColorDrawable(image.color))
        }.let {
            // A null transformation gives null options, so the builder passes through unchanged.
            val options = transformation?.let {
                when (it) {
                    PTMediaTransformation.CIRCULAR -> RequestOptions.circleCropTransform()
                    PTMediaTransformation.CENTER_CROP -> RequestOptions.centerCropTransform()
                    PTMediaTransformation.CENTER_INSIDE -> RequestOptions.centerInsideTransform()
                    PTMediaTransformation.FIT_CENTER -> RequestOptions.fitCenterTransform()
                }
            }
            options?.let(it::apply) ?: it
        }.let {
            // Placeholder and error accept only local resources and are applied by resource id.
            placeholder?.let { p -> it.placeholder(p.res) } ?: it
        }.let {
            error?.let { e -> it.error(e.res) } ?: it
        }

        // Stays null for the view-bound targets, which decides the return type below.
        var futureTarget: FutureTarget<T>? = null
        val listenerReq = GlideListenerRequest<T>()
        when (target) {
            is PTMediaTarget.Into -> imageReqBuilder.listener(listenerReq)
                .into(target.view)
            is PTMediaTarget.IntoMediaView -> imageReqBuilder.listener(listenerReq)
                .into(MediaViewTarget(target.view))
            is PTMediaTarget.MatchSize -> futureTarget = imageReqBuilder.submit(
                target.w, target.h
            )
            is PTMediaTarget.MatchDimens -> futureTarget = imageReqBuilder.submit(
                resolve(target.wDimen), resolve(target.hDimen)
            )
            // Glide's no-argument submit loads at the source's original size.
            PTMediaTarget.ORIGINAL -> futureTarget = imageReqBuilder.submit()
            is PTMediaTarget.MatchView -> {
                val viewTarget = BasicViewTarget<T>(target.view)
                imageReqBuilder.listener(listenerReq).into(viewTarget)
                viewTarget.waitForLayout()
            }
        }

        // MatchSize, MatchDimens and ORIGINAL are read from the future; Into, IntoMediaView and
        // MatchView are read through the listener.
        return if (futureTarget != null) GlideViewTargetRequest(futureTarget) else listenerReq
    }

    /**
     * Converts a dimension resource id to whole pixels.
     */
    private fun resolve(dimen: Int) = context.resources.getDimensionPixelSize(dimen)

    /**
     * Nothing is requested until one of the IResType methods is called on the returned object.
     */
    override fun load(image: PTImage, target: PTMediaTarget, placeholder: PTImage.Local?,
                      error: PTImage.Local?, transform: PTMediaTransformation?) =
        Glide.with(context).let { glide ->
            object : IResType {
                override fun asBitmap() = build(glide.asBitmap(), image, target, placeholder, error,
                    transform)

                override fun asDrawable() = build(glide.asDrawable(), image, target, placeholder,
                    error, transform)

                override fun asGif() = build(glide.asGif(), image, target,
                    placeholder, error, transform)

                override fun asFile() = build(glide.asFile(), image, target,
                    placeholder, error, transform)
            }
        }

    override fun load(media: PTMedia, target: PTMediaView) {
        // The video URI and the image are handled separately, so media with both starts both
        // loads.
        media.uri?.let {
            videoLoader.loadAsync(it, target)
        }
        media.img?.let {
            GlobalScope.launch(Dispatchers.IO) {
                // getAsync suspends this IO coroutine; any exception ends it without touching the
                // view.
                val drawable = try {
                    load(it, PTMediaTarget.MatchView(target.imgView))
                        .asDrawable().getAsync()
                } catch (e: Exception) {
                    // A failed load shows no image.
                    return@launch
                }

                // View updates must run on the main thread, so showing the drawable is posted
                // there.
                GlobalScope.launch(Dispatchers.Main) {
                    target.showImage(drawable)
                }
            }
        }
    }

    private fun preload(image: PTImage, target: PTMediaTarget) {
        Glide.with(context).let {
            // An image with no URI returns from preload without requesting anything.
            it.asDrawable().load(image.toUri(context) ?: return).let { r ->
                when (target) {
                    is PTMediaTarget.Into -> r.preload(target.view.width, target.view.height)
                    is PTMediaTarget.IntoMediaView -> r.preload(
                        target.view.width,
                        target.view.height
                    )
                    is PTMediaTarget.MatchSize -> r.preload(target.w, target.h)
                    is PTMediaTarget.MatchDimens -> r.preload(
                        resolve(target.wDimen),
                        resolve(target.hDimen),
                    )
                    // Passing SIZE_ORIGINAL for both sides keeps the source's own dimensions.
                    PTMediaTarget.ORIGINAL -> r.preload(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    is PTMediaTarget.MatchView -> r.preload(target.view.width, target.view.height)
                }
            }
        }
    }

    override suspend fun preload(media: PTMedia) {
        media.uri?.let {
            videoLoader.load(it)
        }
        media.img?.let {
            // The image is always preloaded at original size, whatever target later displays it.
            preload(it, PTMediaTarget.ORIGINAL)
        }
    }
}
