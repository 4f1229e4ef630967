/*
 * Shows a fixed list of overlays as RecyclerView cells, each with the overlay's preview image and,
 * optionally, one shared background image, and reports taps through a callback. onCreateViewHolder
 * inflates the layout given as layoutRes and the holder finds the preview view once;
 * onBindViewHolder fills that holder for a position. The list and options are set at construction,
 * so showing another list needs a new adapter.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.fancammodule.support.OverlayImageLoader
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTImage
import net.pelvevik.androidcolocator.fancam.R

class OverlayListAdapter(
    private val previewLoader: OverlayImageLoader,
    private val overlays: List<PTOverlay> = listOf(),
    private val itemBackground: PTImage? = null,
    private val layoutRes: Int = R.layout.item_overlay_list,
    private val onItemClick: ((PTOverlay) -> Unit)? = null
) : RecyclerView.Adapter<OverlayListAdapter.OverlayViewHolder>() {

    /**
     * Taken from PTCore once per adapter and used only for the item background.
     */
    private val mediaLoader: PTMediaLoader = PTCore.core.mediaLoader()

    override fun getItemCount(): Int = overlays.size

    override fun onBindViewHolder(holder: OverlayViewHolder, position: Int) {
        val overlay = overlays[position]

        previewLoader.loadInto(overlay.preview, holder.preview)

        // The drawable is set on the container in the callback passed to get.
        if (itemBackground != null) {
            mediaLoader.load(itemBackground, PTMediaTarget.MatchView(holder.container)).asDrawable().get({ background ->
                holder.container.background = background
            })
        } else {
            // With no item background the container's background is set to null, which also
            // removes any background the layout itself declares.
            holder.container.background = null
        }

        // The listener is set again on every bind so a recycled holder reports the item it now
        // shows; taps do nothing when onItemClick is null.
        holder.container.setOnClickListener { onItemClick?.invoke(overlays[position]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverlayViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return OverlayViewHolder(itemView)
    }

    class OverlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView
        /**
         * The layout given as layoutRes must contain an ImageView with id content, otherwise
         * building the holder fails.
         */
        val preview: ImageView = itemView.findViewById(R.id.content)
    }

}
