package com.telrenia.module.eventpass.pass

import android.content.Context

import net.pelvevik.androidcolocator.bb.a
import net.pelvevik.androidcolocator.cb.c

class PassDialog(private val fragment: PassFragment, context: Context) : c(context) {

    /**
     * Dismissal is forwarded to the activity and to each fragment that is an a.
     */
    override fun c() {
        (fragment.getLifecycleActivity() as? a)?.onDismiss()
        fragment.getLifecycleActivity()?.supportFragmentManager?.fragments?.let { fragments ->
            fragment.checkFragments({ target: a -> target.onDismiss() }, fragments, a::class.java)
        }
    }
}
