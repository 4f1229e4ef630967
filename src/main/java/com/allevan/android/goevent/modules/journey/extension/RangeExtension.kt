/*
 * Range helpers: the length of a Date range in ONE_MINUTE_MILLIS units, plus overlap testing and
 * clipping for ranges of any comparable values.
 */
package com.allevan.android.goevent.modules.journey.extension

import java.util.Date
import net.pelvevik.androidcolocator.common.TimeConstants

fun ClosedRange<Date>.getInterval(): Int {
    // Long division truncates, so any partial unit is dropped.
    return ((this.endInclusive.time - this.start.time) / TimeConstants.ONE_MINUTE_MILLIS).toInt()
}

fun <T : Comparable<T>> ClosedRange<T>.intersects(other: ClosedRange<T>): Boolean {
    // Checking every endpoint against the other range also catches the case where one range lies
    // fully inside the other.
    return contains(other.start) || contains(other.endInclusive) ||
            other.contains(start) || other.contains(endInclusive)
}

fun <T : Comparable<T>> ClosedRange<T>.intersection(other: ClosedRange<T>): ClosedRange<T>? {
    if (!intersects(other)) {
        return null
    }

    val start = this.start
    val endInclusive = this.endInclusive
    val otherStart = other.start
    val otherEndInclusive = other.endInclusive

    return when {
        this == other -> {
            this
        }
        // The result runs from the later start to the earlier end, e.g. 1..5 with 3..8 gives 3..5.
        otherStart >= start -> {
            if (otherEndInclusive < endInclusive) {
                otherStart..otherEndInclusive
            } else {
                otherStart..endInclusive
            }
        }
        else -> {
            if (otherEndInclusive < endInclusive) {
                start..otherEndInclusive
            } else {
                start..endInclusive
            }
        }
    }
}
