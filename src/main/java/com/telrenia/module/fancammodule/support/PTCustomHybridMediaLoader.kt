/*
 * Implements PTMediaLoader on top of Glide, turning a PTImage source and a PTMediaTarget into an
 * IRequest. load captures a RequestManager and returns an IResType whose four methods each choose
 * a decode type and then run buildRequest. buildRequest maps the source to a Glide model, applies
 * the transformation, placeholder and error drawables, and starts the load. View targets start
 * loading immediately and report through a listener request, while size-based targets are
 * submitted and wrapped in GlideViewTargetRequest. preload warms the video loader and Glide's
 * cache for a PTMedia; the view-based media load does nothing.
 */
package com.telrenia.module.fancammodule.support

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.telrenia.module.ptcore.media.BasicViewTarget
import com.telrenia.module.ptcore.media.GlideListenerRequest
import com.telrenia.module.ptcore.media.GlideViewTargetRequest
import com.telrenia.module.ptcore.media.IRequest
import com.telrenia.module.ptcore.media.IResType
import com.telrenia.module.ptcore.media.MediaViewTarget
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.media.PTMediaTransformation
import com.telrenia.module.ptcore.media.PTMediaView
import com.telrenia.module.ptcore.media.PTVideoLoader
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import java.io.File

class PTCustomHybridMediaLoader(private val context: Context): PTMediaLoader {

    private val videoLoader = PTVideoLoader(context)

    /**
     * Starts the load as a side effect, and the returned IRequest is the caller's only handle to
     * it.
     */
    private fun <T : Any> RequestBuilder<T>.buildRequest(
        image: PTImage,
        target: PTMediaTarget,
        placeholder: PTImage.Local?,
        error: PTImage.Local?,
        transformation: PTMediaTransformation?
    ): IRequest<T>{

        // Each PTImage kind becomes a Glide model: a resource id, a URL, a Uri, or a ColorDrawable
        // for a solid colour.
        var builder = when(image){
            is PTImage.Local -> load(image.res)
            is PTImage.FromUrl -> load(image.url)
            is PTImage.FromUri -> load(image.uri)
            is PTImage.Color -> load(ColorDrawable(image.color))
        }

        // A null transformation leaves Glide's default scaling in place.
        transformation?.let {
            when(it){
                PTMediaTransformation.CIRCULAR -> builder = builder.apply(RequestOptions.circleCropTransform())
                PTMediaTransformation.FIT_CENTER -> builder = builder.apply(RequestOptions.fitCenterTransform())
                PTMediaTransformation.CENTER_CROP -> builder = builder.apply(RequestOptions.centerCropTransform())
                PTMediaTransformation.CENTER_INSIDE -> builder = builder.apply(RequestOptions.centerInsideTransform())
            }
        }

        // The placeholder and error images accept only local resources, which are passed by
        // resource id.
        placeholder?.let { builder = builder.placeholder(it.res) }

        error?.let { builder = builder.error(it.res) }

        // Stays null for the three view targets, which selects the listener request at the return.
        var futureTarget: FutureTarget<T>? = null
        val listenerReq = GlideListenerRequest<T>()

        // The three view targets attach listenerReq and load into the view; MatchView also waits
        // for layout so the size comes from the measured view. The other three submit a
        // FutureTarget: MatchSize uses raw pixels, MatchDimens converts dimension resource ids to
        // pixels, and ORIGINAL requests the full size.
        when(target){
            is PTMediaTarget.Into -> builder.listener(listenerReq).into(target.view)
            is PTMediaTarget.IntoMediaView -> builder.listener(listenerReq).into(MediaViewTarget(target.view))
            is PTMediaTarget.MatchView -> builder.listener(listenerReq).into(BasicViewTarget<T>(target.view)).waitForLayout()
            is PTMediaTarget.MatchSize -> futureTarget = builder.submit(target.w, target.h)
            is PTMediaTarget.MatchDimens -> futureTarget = builder.submit(dimenToPixels(target.wDimen), dimenToPixels(target.hDimen))
            is PTMediaTarget.ORIGINAL -> futureTarget = builder.submit()
        }

        // A submitted future takes precedence; otherwise the listener request is returned and is
        // completed by Glide's callbacks.
        return futureTarget?.let{ GlideViewTargetRequest(it) } ?: listenerReq

    }

    /**
     * Loads the image into Glide's cache at the size the target implies, without showing it
     * anywhere.
     */
    private fun applySizeHints(
        image: PTImage,
        target: PTMediaTarget
    ){

        val base = Glide.with(context).asDrawable().run {
            load(
                when(image){
                    is PTImage.Local -> image.res
                    is PTImage.FromUrl -> image.url
                    is PTImage.FromUri -> image.uri
                    is PTImage.Color -> ColorDrawable(image.color)
                }
            )
        }

        // View targets report their current width and height, which are 0 if the view has not been
        // laid out yet.
        val (w, h) = when(target) {
            is PTMediaTarget.Into -> Pair(target.view.width, target.view.height)
            is PTMediaTarget.IntoMediaView -> Pair(target.view.width, target.view.height)
            is PTMediaTarget.MatchView -> Pair(target.view.width, target.view.height)
            is PTMediaTarget.MatchSize -> Pair(target.w, target.h)
            is PTMediaTarget.MatchDimens -> Pair(dimenToPixels(target.wDimen), dimenToPixels(target.hDimen))
            // SIZE_ORIGINAL asks for the full-size resource.
            PTMediaTarget.ORIGINAL -> Pair(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        base.preload(w, h)

    }

    private fun dimenToPixels(dimen: Int): Int {
        // Resolves a dimension resource id to whole pixels for the device's display metrics.
        return context.resources.getDimensionPixelSize(dimen)
    }

    override fun load(
        image: PTImage,
        target: PTMediaTarget,
        placeholder: PTImage.Local?,
        error: PTImage.Local?,
        transformation: PTMediaTransformation?
    ): IResType {
        // Bound to the context given at construction; nothing loads until one of the as methods is
        // called.
        val requestManager = Glide.with(context)
        return object : IResType{
            override fun asBitmap(): IRequest<Bitmap> = requestManager.asBitmap().buildRequest(image, target, placeholder, error, transformation)
            override fun asDrawable(): IRequest<Drawable> = requestManager.asDrawable().buildRequest(image, target, placeholder, error, transformation)
            override fun asFile(): IRequest<File> = requestManager.asFile().buildRequest(image, target, placeholder, error, transformation)
            override fun asGif(): IRequest<Drawable> = requestManager.asGif().buildRequest(image, target, placeholder, error, transformation)
        }
    }

    override fun load(media: PTMedia, view: PTMediaView) {
        // Not handled by this loader
    }

    override suspend fun preload(media: PTMedia) {
        // Both parts are optional: a video uri goes to the video loader, and an image is cached at
        // its original size.
        media.uri?.let { videoLoader.load(it) }
        media.img?.let { applySizeHints(it, PTMediaTarget.ORIGINAL) }
    }

}
