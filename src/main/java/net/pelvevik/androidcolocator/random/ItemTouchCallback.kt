/*
 * Abstract random-number source whose range method builds uniform values in [from, until) from the
 * primitive nextInt and nextBits draws. Its companion Default forwards each call to the platform
 * default generator.
 */
package net.pelvevik.androidcolocator.random

import net.pelvevik.androidcolocator.platform.PlatformSupport
import java.io.Serializable

abstract class ItemTouchCallback {

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    abstract fun nextBits(bitCount: Int): Int

    open fun nextInt(from: Int, until: Int): Int {
        RandomUtils.checkRange(from, until)
        val n = until - from

        // A negative n means until - from overflowed. Int.MIN_VALUE is the exception: a span of
        // exactly 2^31, which is a power of two.
        return if (n > 0 || n == Int.MIN_VALUE) {
            val rnd = if (((n and -n) == n)) {
                val bitCount = RandomUtils.log2(n)
                nextBits(bitCount)
            } else {
                var v: Int
                do {
                    val bits = nextInt().ushr(1)
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
                v
            }
            from + rnd
        } else {
            var nextVal: Int
            do {
                nextVal = nextInt()
            } while (nextVal < from || nextVal >= until)
            nextVal
        }
    }

    companion object Default : ItemTouchCallback(), Serializable {
        private val defaultImpl: ItemTouchCallback = PlatformSupport.instance.defaultRandom()

        // Serialized as a marker that resolves back to this shared instance
        private fun writeReplace(): Any = Serialized

        public override fun nextInt() = defaultImpl.nextInt()

        public override fun nextInt(until: Int) = defaultImpl.nextInt(until)

        public override fun nextInt(from: Int, until: Int) = defaultImpl.nextInt(from, until)

        public override fun nextBits(bitCount: Int) = defaultImpl.nextBits(bitCount)

        private object Serialized : Serializable {
            private const val serialVersionUID = 0L

            // Deserializing the marker yields the shared companion instance again.
            private fun readResolve(): Any = ItemTouchCallback
        }
    }
}
