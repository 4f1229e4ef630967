/*
 * Callable type with two arguments: invoke takes T1 and T2 and returns R.
 */
package net.pelvevik.androidcolocator.functions

interface Function2<in T1, in T2, out R>: kotlin.Function<R> {
    operator fun invoke(p1: T1, p2: T2): R
}
