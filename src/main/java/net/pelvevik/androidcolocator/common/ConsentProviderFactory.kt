package net.pelvevik.androidcolocator.common

/**
 * Holds the one instance of a class whose constructor is private; companions extend it and the
 * instance is made from the first argument given to from().
 */
open class ConsentProviderFactory<T, A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun from(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
