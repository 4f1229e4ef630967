/*
 * Operator contract that lets an object back a read-write property declared with by.
 */
package net.pelvevik.androidcolocator.delegates

import kotlin.reflect.KProperty

interface ReadWriteProperty<in T, V> {
	operator fun getValue(thisRef: T, property: KProperty<*>): V
	operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
