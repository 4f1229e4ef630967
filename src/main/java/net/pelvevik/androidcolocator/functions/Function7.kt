/*
 * Marker type for seven inputs and result R; it declares no invoke.
 */
package net.pelvevik.androidcolocator.functions

interface Function7<in T1, in T2, in T3, in T4, in T5, in T6, in T7, out R>: kotlin.Function<R>
