/*
 * Factory for a delegate that throws if read before it is assigned.
 */
package net.pelvevik.androidcolocator.delegates

object Delegates {
	fun <T: Any> notNull(): ReadWriteProperty<Any?, T> = NotNullVar()
}
