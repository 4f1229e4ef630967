/*
 * Click listener that opens the subclass's link through LinkOpener with the clicked view's
 * context, doing nothing when either is null.
 */
package net.pelvevik.androidcolocator.clicks

import android.view.View
import net.pelvevik.androidcolocator.common.LinkOpener

abstract class LinkClickListener(link: String) : View.OnClickListener {
    abstract val link: String

    override fun onClick(view: View?) {
        view?.run {
            context?.run { LinkOpener().openUrl(this, link) }
        }
    }
}
