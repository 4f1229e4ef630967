package com.telrenia.module.eventpass.pass

import android.content.Context

class PassDialog(private val fragment: PassFragment, context: Context) : SwipeDownDismissListener(context) {

    /**
     * Dismissal is forwarded to the activity and to each fragment that is a PassListener.
     */
    override fun dismiss() {
        (fragment.activity as? PassListener)?.onDismiss()
        fragment.activity?.supportFragmentManager?.fragments?.let { fragments ->
            fragment.checkFragments({ target: PassListener -> target.onDismiss() }, fragments, PassListener::class.java)
        }
    }
}
