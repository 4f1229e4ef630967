package net.pelvevik.androidcolocator.random

internal object RandomUtils {

    fun checkRange(from: Int, until: Int) {
        require(until > from) { "Random range is empty: [$from, $until)." }
    }

    /**
     * Index of the highest set bit, so log2(8) is 3.
     */
    fun log2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

    /**
     * The top bitCount bits of value as a non-negative Int; 0 when bitCount is 0.
     */
    fun upperBits(value: Int, bitCount: Int): Int = value.ushr(32 - bitCount) and (-bitCount).shr(31)
}
