/*
 * Callable type with three arguments: invoke takes T1, T2 and T3 and returns R.
 */
package net.pelvevik.androidcolocator.functions

interface Function3<in T1, in T2, in T3, out R>: kotlin.Function<R> {
    operator fun invoke(p1: T1, p2: T2, p3: T3): R
}
