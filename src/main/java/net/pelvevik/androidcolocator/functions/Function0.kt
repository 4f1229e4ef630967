/*
 * Callable type with no arguments whose invoke operator returns R.
 */
package net.pelvevik.androidcolocator.functions

interface Function0<out R>: kotlin.Function<R> {
    operator fun invoke(): R
}
