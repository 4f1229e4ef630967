/*
 * Shows one page image per File in a RecyclerView, loading each file into the item's ImageView
 * with Glide. Every inflated item gets a touch listener. While two or more pointers are down, or
 * the item can scroll both up and down, the listener stops the parent from intercepting the
 * gesture so the page handles it.
 */
package net.pelvevik.androidcolocator.pdf

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.allevan.android.summerfest.R

import java.io.File

class PdfPageAdapter(private val content: Array<File>) : RecyclerView.Adapter<PdfPageAdapter.PageViewHolder>() {

  class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView = itemView.findViewById<ImageView>(R.id.imageContent)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.pdf_item, parent, false).also { view ->
      view.setOnTouchListener { _, event ->
        shouldInterceptTouch(view, event)
      }
    }
    return PageViewHolder(view)
  }

  // Keeps the parent from intercepting touches while the page is pinched or can scroll both ways
  private fun shouldInterceptTouch(view: View, event: MotionEvent): Boolean {
    // Returning false for DOWN and MOVE lets the view's own touch handling run, and UP allows
    // interception again. Every other path returns true, which consumes the event.
    if (event.pointerCount >= 2 || (view.canScrollVertically(1) && view.canScrollVertically(-1))) {
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          view.parent.requestDisallowInterceptTouchEvent(true)
          return false
        }
        MotionEvent.ACTION_MOVE -> {
          view.parent.requestDisallowInterceptTouchEvent(true)
          return false
        }
        MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
      }
      return true
    }
    return true
  }

  override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
    // Glide ties the request to the ImageView, so a recycled holder's earlier load is replaced by
    // the file for the new position.
    Glide.with(holder.imageView.context)
      .load(content[position])
      .into(holder.imageView)
  }

  override fun getItemCount() = content.size

}
