/*
 * Shows or hides a venue's rating widgets. Each method makes its view visible only when the
 * "object_rating_enabled" config flag is on and the venue's isRateable is true. Otherwise,
 * including when the venue is null, the view is set to GONE.
 */
package net.pelvevik.androidcolocator.common

import android.view.View
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.widget.RatingView
import com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView
import net.pelvevik.androidcolocator.detail.RatingObject
import net.pelvevik.androidcolocator.model.Venue
import net.pelvevik.androidcolocator.model2.Rating

object RatingBinder {
    @JvmStatic
    fun bindRatingView(ratingView: RatingView, venue: Venue?) {
        val rating: Rating? = venue?.rating
        // This check also needs a non-null rating, which is passed to the view, but it does not
        // look at the description.
        if (rating != null &&
            ConfigManager2.getInstance(ratingView.context).getBoolean("object_rating_enabled") &&
            venue?.isRateable == true
        ) {
            ratingView.visibility = View.VISIBLE
            ratingView.setRating(rating)
        } else {
            ratingView.visibility = View.GONE
        }
    }

    @JvmStatic
    fun bindRatingItemView(itemView: GORateItemView, venue: Venue?) {
        // Unlike bindRatingView, this check needs a non-empty description but no rating. The
        // RatingObject is built from the context, a fixed 4 and the venue id.
        if (venue != null &&
            ConfigManager2.getInstance(itemView.context).getBoolean("object_rating_enabled") &&
            !venue.description.isNullOrEmpty() &&
            venue?.isRateable == true
        ) {
            itemView.visibility = View.VISIBLE
            itemView.setObject(
                RatingObject(
                    itemView.context,
                    4,
                    venue.id
                )
            )
        } else {
            itemView.visibility = View.GONE
        }
    }
}
