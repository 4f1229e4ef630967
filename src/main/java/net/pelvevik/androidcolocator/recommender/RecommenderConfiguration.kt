package net.pelvevik.androidcolocator.recommender

import android.view.View
import android.widget.Button

/**
 * The partner's look for the recommender results: its button texts and sponsor area.
 */
interface RecommenderConfiguration {
    fun styleButton(text: String?, button: Button)

    fun applyTo(root: View)
}
