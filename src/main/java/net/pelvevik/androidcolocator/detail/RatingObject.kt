package net.pelvevik.androidcolocator.detail

import android.content.Context
import net.pelvevik.androidcolocator.model2.Rating
import net.pelvevik.androidcolocator.ratings.RatingManager

/** An object the user can rate, by its type and id as the ratings know them. */
class RatingObject(private val context: Context, val type: Int, val id: Int) {
    val rating: Rating?
        get() = RatingManager.getInstance(context).getRating(type, id)

    fun rate(userRating: Int) {
        RatingManager.getInstance(context).setUserRating(type, id, userRating)
    }
}
