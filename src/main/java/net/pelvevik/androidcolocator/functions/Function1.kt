/*
 * Callable type with one argument: invoke takes a T1 and returns R.
 */
package net.pelvevik.androidcolocator.functions

interface Function1<in T1, out R>: kotlin.Function<R> {
    operator fun invoke(p1: T1): R
}
