package net.pelvevik.androidcolocator.delegates

import kotlin.reflect.KProperty

// Property that must be assigned before it is first read.
internal class NotNullVar<T: Any>(): ReadWriteProperty<Any?, T> {
	private var value: T? = null

	override fun getValue(thisRef: Any?, property: KProperty<*>): T {
		// T is bounded by Any, so it cannot be null, and null here always means never assigned.
		return value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
	}

	override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
		this.value = value
	}
}
