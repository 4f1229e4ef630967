package com.welredor.android

import arrow.core.Option
import arrow.core.getOrElse
import com.welredor.android.common.Logger
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.activeSegments
import io.reactivex.Observable
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger

/**
 * The user's active segments, and the reactions: for each tag of an active query, the segments
 * that carry it.
 */
internal class TriggersProviderImpl(
    private val queryStates: Observable<Map<String, QueryState>>,
    private val configProvider: ConfigProvider,
    private val errorLogger: ErrorLogger,
    private val logger: Logger
) {
    /**
     * With reaction names given, only those reactions are kept.
     */
    fun queryReactionsObservable(reactionNames: Option<Set<String>>): Observable<Map<String, List<Int>>> =
        queryStates
            .map { states ->
                states.filterValues { it.isActive }
                    .flatMap { (segment, state) -> state.tags.map { tag -> tag to segment.toIntOrNull() } }
                    .filter { (tag, segment) -> segment != null && reactionNames.map { tag in it }.getOrElse { true } }
                    .groupBy({ it.first }, { it.second!! })
                    .mapValues { it.value.sorted() }
            }
            .distinctUntilChanged()
            .doOnNext { logger.log("Reactions: $it") }

    fun querySegmentsObservable(): Observable<List<Int>> =
        queryStates
            .map { it.activeSegments().sorted() }
            .distinctUntilChanged()
            .doOnNext { logger.log("Segments: $it") }
}
