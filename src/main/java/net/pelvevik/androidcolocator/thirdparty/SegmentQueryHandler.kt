package net.pelvevik.androidcolocator.thirdparty

import com.welredor.android.engine.Engine
import io.reactivex.Completable

/**
 * Follows the user's segments, starting from the given ones, as the engine reports them.
 */
interface SegmentQueryHandler {
    fun querySegments(segments: Pair<String, List<Int>>, querySegmentsProvider: Engine): Completable
}
