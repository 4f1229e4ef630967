/*
 * Implements the primitive draws on a java.util.Random that subclasses supply; nextBits passes one
 * nextInt through RandomUtils.upperBits.
 */
package net.pelvevik.androidcolocator.random

import java.util.Random

internal abstract class RandomSourceBase : ItemTouchCallback() {

    public override fun nextInt(): Int = getRandom().nextInt()

    public override fun nextInt(until: Int): Int = getRandom().nextInt(until)

    public override fun nextBits(bitCount: Int): Int =
        RandomUtils.upperBits(getRandom().nextInt(), bitCount)

    abstract fun getRandom(): Random
}
