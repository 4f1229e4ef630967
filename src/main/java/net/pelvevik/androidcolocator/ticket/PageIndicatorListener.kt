/*
 * Keeps a dot page indicator in step with a ViewPager2 by marking the dot at each newly selected
 * page position as current.
 */
package net.pelvevik.androidcolocator.ticket

import androidx.viewpager2.widget.ViewPager2

internal class PageIndicatorListener(private val pageIndicator: com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        this.pageIndicator.setCurrentDotIndex(position)
    }
}
