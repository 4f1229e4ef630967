package net.pelvevik.androidcolocator.dao

import io.reactivex.Flowable
import java.util.Date
import net.pelvevik.androidcolocator.model.Metric
import net.pelvevik.androidcolocator.model.MetricContextEntity

/**
 * Stores metrics under their context until they are sent; MetricDao holds the SQL and runs the
 * open methods in one transaction each.
 */
abstract class BaseMetricDao {

    abstract fun countMetrics(): Int

    abstract fun observeContexts(): Flowable<List<MetricContextEntity>>

    abstract fun observeMetrics(mcId: Long): Flowable<List<Metric>>

    protected abstract fun findContexts(segmentCount: Int, eventCount: Int, hitId: String?): List<MetricContextEntity>

    protected abstract fun insertContext(mc: MetricContextEntity): Long

    protected abstract fun insertMetric(out: Metric): Long

    protected abstract fun deleteContext(context: MetricContextEntity): Int

    protected abstract fun deleteMetrics(vararg metrics: Metric): Int

    protected abstract fun countMetricsForContext(contextId: Long): Int

    /**
     * Stores the context and its metrics under the context's new id.
     */
    open fun insertWithMetrics(mc: MetricContextEntity, metrics: List<Metric>) {
        val contextId = insertContext(mc)
        metrics.forEach { insertMetric(it.copy(contextId = contextId)) }
    }

    /**
     * Stores the metric under the context with these counts and hit id, made when there is none.
     */
    open fun addMetric(segmentCount: Int, eventCount: Int, hitId: String?, name: String, value: Double, dimensions: Map<String, *>, time: Date) {
        val contextId = findContexts(segmentCount, eventCount, hitId).firstOrNull()?.id
            ?: insertContext(MetricContextEntity(0, eventCount, segmentCount, hitId))
        @Suppress("UNCHECKED_CAST")
        insertMetric(Metric(0, name, value, time, contextId, dimensions as Map<String, Any>))
    }

    /**
     * Drops metrics the server has taken, and their context once it holds no more.
     */
    open fun markPublished(context: MetricContextEntity, metrics: List<Metric>) {
        deleteMetrics(*metrics.toTypedArray())
        if (countMetricsForContext(context.id) == 0) {
            deleteContext(context)
        }
    }
}
