package net.pelvevik.androidcolocator.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.share.ShareDialog

/**
 * The share action of a detail screen: the item's title goes out as plain text through the app
 * the user picks.
 */
class ActionDialog(private val item: ContentItem) {

    private var title: String? = null
    private var dialog: AlertDialog? = null
    private var activity: Activity? = null

    fun setTitle(title: String?): ActionDialog {
        this.title = title
        return this
    }

    fun build(context: Context, activity: Activity): ActionDialog {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, title)
        // The share is tracked as "<type>_<id>" of the item, from the screen's activity.
        dialog = ShareDialog(context, intent, "${item.type}_${item.id}", activity.javaClass.simpleName)
            .createDialog(activity)
        return this
    }

    fun setActivity(activity: Activity?): ActionDialog {
        this.activity = activity
        return this
    }

    /** Nothing shows once the activity is finishing. */
    fun show() {
        if (activity?.isFinishing == false) {
            dialog?.show()
        }
    }
}
