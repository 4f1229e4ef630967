/*
 * Marker type for five inputs and result R; it declares no invoke.
 */
package net.pelvevik.androidcolocator.functions

interface Function5<in T1, in T2, in T3, in T4, in T5, out R>: kotlin.Function<R>
