/*
 * Marker type for six inputs and result R; it declares no invoke.
 */
package net.pelvevik.androidcolocator.functions

interface Function6<in T1, in T2, in T3, in T4, in T5, in T6, out R>: kotlin.Function<R>
