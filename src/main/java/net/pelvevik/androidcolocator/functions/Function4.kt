/*
 * Marker type for four inputs and result R; it declares no invoke.
 */
package net.pelvevik.androidcolocator.functions

interface Function4<in T1, in T2, in T3, in T4, out R>: kotlin.Function<R>
