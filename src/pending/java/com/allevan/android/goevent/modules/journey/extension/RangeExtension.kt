package com.allevan.android.goevent.modules.journey.extension

import java.util.Date

import net.pelvevik.androidcolocator.ce.d
import net.pelvevik.androidcolocator.ce.i

fun d<Date>.getInterval(): Int {
    // Whole minutes between start and end, truncated: a range of 90 seconds gives 1.
    return ((this.c().time - this.a().time) / (1000 * 60)).toInt()
}

/**
 * Two ranges overlap when either holds an endpoint of the other; checking both directions covers
 * one range fully inside the other.
 */
fun <T : Comparable<T>> d<T>.intersects(other: d<T>): Boolean {
    return b(other.a()) || b(other.c()) ||
            other.b(a()) || other.b(c())
}

fun <T : Comparable<T>> d<T>.intersection(other: d<T>): d<T>? {
    if (!intersects(other)) {
        return null
    }

    val start = this.a()
    val endInclusive = this.c()
    val otherStart = other.a()
    val otherEndInclusive = other.c()

    // The overlap runs from the later start to the earlier end; for 2..8 and 5..12 that gives
    // 5..8.
    return when {
        this == other -> {
            this
        }
        otherStart >= start -> {
            if (otherEndInclusive < endInclusive) {
                i.b(otherStart, otherEndInclusive)
            } else {
                i.b(otherStart, endInclusive)
            }
        }
        else -> {
            if (otherEndInclusive < endInclusive) {
                i.b(start, otherEndInclusive)
            } else {
                i.b(start, endInclusive)
            }
        }
    }
}
