/*
 * Error fallback for the unpublished-errors read. A too-large blob ends the stream quietly as
 * empty, while any other throwable is re-emitted unchanged so the subscriber still sees it.
 */
package net.pelvevik.androidcolocator.errorreporting

import android.database.sqlite.SQLiteBlobTooBigException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import net.pelvevik.androidcolocator.model.ErrorReport
import org.reactivestreams.Publisher

internal object UnpublishedErrorsFallback : Function<Throwable, Publisher<out List<ErrorReport>>> {
    override fun apply(e: Throwable): Publisher<out List<ErrorReport>> = when (e) {
        is SQLiteBlobTooBigException -> Flowable.empty<List<ErrorReport>>()
        else -> Flowable.error<List<ErrorReport>>(e)
    }
}
