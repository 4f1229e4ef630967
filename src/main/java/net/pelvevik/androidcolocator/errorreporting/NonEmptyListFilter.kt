package net.pelvevik.androidcolocator.errorreporting

import io.reactivex.functions.Predicate
import net.pelvevik.androidcolocator.model.ErrorReport

/**
 * Drops empty lists of error reports so that no publish is attempted for them.
 */
internal object NonEmptyListFilter : Predicate<List<ErrorReport>> {
    override fun test(list: List<ErrorReport>) = list.isNotEmpty()
}
