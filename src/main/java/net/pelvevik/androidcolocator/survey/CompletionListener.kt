package net.pelvevik.androidcolocator.survey

/**
 * Told when the survey has been sent.
 */
interface CompletionListener {
    fun onCompleted()
}
