/*
 * Wraps a Kotlin lambda so it can be posted as a Runnable.
 */
package com.telrenia.module.ptcheckin

internal class ActionRunnable(private val action: () ->Unit): Runnable {
    override fun run() {
        action.invoke()
    }
}
