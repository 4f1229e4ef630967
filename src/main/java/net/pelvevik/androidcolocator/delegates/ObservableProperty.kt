/*
 * Property delegate that lets subclasses veto or react to each assignment: if beforeChange returns
 * false the old value stays, otherwise the new value is stored and afterChange receives both
 * values.
 */
package net.pelvevik.androidcolocator.delegates

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V): ReadWriteProperty<Any?, V> {
	private var value = initialValue
	override fun getValue(thisRef: Any?, property: KProperty<*>): V = value
	override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
		val oldValue = this.value
		if (!beforeChange(property, oldValue, value)){
			return
		}
		this.value = value
		afterChange(property, oldValue, value)
	}

	protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

	protected open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {
	}
}
