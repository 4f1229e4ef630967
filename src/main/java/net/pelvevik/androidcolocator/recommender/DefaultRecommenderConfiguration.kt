package net.pelvevik.androidcolocator.recommender

import android.content.Context
import android.view.View
import android.widget.Button
import com.allevan.android.summerfest.R

/**
 * Used by every partner but Deezer: plain button texts and no sponsor image.
 */
class DefaultRecommenderConfiguration(context: Context?) : RecommenderConfiguration {
    override fun styleButton(text: String?, button: Button) {
        button.text = text
    }

    override fun applyTo(root: View) {
        root.findViewById<View>(R.id.music_recommender_sponsor_image)?.visibility = View.GONE
    }
}
