package net.pelvevik.androidcolocator.ticket

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Pulls the neighbouring tickets in so their edges show beside the current one: each page moves
 * towards the centre by twice the offset plus the margin per page of distance.
 */
internal class TicketPageTransformer(private val margin: Float, private val offset: Float) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -(2 * offset + margin) * position
    }
}
