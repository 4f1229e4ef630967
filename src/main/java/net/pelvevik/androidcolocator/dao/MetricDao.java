/*
 * Reads and writes metric rows and their context rows in a Room database. The constructor builds
 * one insertion and one deletion adapter per table. The protected insert and delete methods each
 * run inside their own short transaction, while the find and count queries run without one.
 * insertWithMetrics and addMetric wrap the superclass logic in one outer transaction.
 * observeMetrics and observeContexts hand RoomFlowables a callable that runs a pooled query and
 * maps each cursor row to a model object; every one-shot query is released back to Room's pool in
 * a finally block once its cursor is closed.
 */
package net.pelvevik.androidcolocator.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import net.pelvevik.androidcolocator.converter.DateConverter;
import net.pelvevik.androidcolocator.converter.JsonMapConverter;
import net.pelvevik.androidcolocator.dbutil.RoomFlowables;
import net.pelvevik.androidcolocator.model.Metric;
import net.pelvevik.androidcolocator.model.MetricContextEntity;

/**
 * Class to write and read metrics from the database.
 */
public final class MetricDao extends BaseMetricDao {
    /**
     * Database that every adapter, query and transaction in this class goes through; it is also
     * passed to RoomFlowables, so observed queries run against the same instance.
     */
    private final RoomDatabase database;
    /**
     * Each insertion adapter prepares one INSERT statement and binds an entity's fields to its
     * numbered placeholders; all are created once in the constructor and reused for every insert.
     */
    private final EntityInsertionAdapter<Metric> metricInsertionAdapter;
    private final EntityInsertionAdapter<MetricContextEntity> contextInsertionAdapter;
    /**
     * The deletion adapters delete by id only, so only the id of the passed entity matters.
     */
    private final EntityDeletionOrUpdateAdapter<Metric> metricDeletionAdapter;
    private final EntityDeletionOrUpdateAdapter<MetricContextEntity> contextDeletionAdapter;

    public MetricDao(RoomDatabase database) {
        this.database = database;
        // Binding index n fills the n-th ? in createQuery, so the bind order here must match the
        // column list id, name, value, time, contextId, dimensions.
        metricInsertionAdapter = new EntityInsertionAdapter<Metric>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Metric metric) {
                // An id of 0 reaches the SQL as NULL through nullif(?, 0), which lets SQLite pick
                // a fresh row id. For example, a new Metric with id 0 gets the next free id, while
                // id 7 is stored as 7.
                statement.bindLong(1, metric.getId());
                if (metric.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, metric.getName());
                }
                statement.bindDouble(3, metric.getValue());
                // Time is stored as the long produced by DateConverter and is read back through
                // DateConverter.fromTimestamp in observeMetrics.
                statement.bindLong(4, DateConverter.toTimestamp(metric.getTime()));
                statement.bindLong(5, metric.getContextId());
                // Dimensions are stored as one JSON text column; a null result from the converter
                // becomes SQL NULL rather than a string.
                String dimensions = JsonMapConverter.toJson(metric.getDimensions());
                if (dimensions == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, dimensions);
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes an insert whose id already exists fail with a constraint
                // exception and undo the statement, instead of replacing the stored metric.
                return "INSERT OR ABORT INTO `metrics` (`id`,`name`,`value`,`time`,`contextId`,`dimensions`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        contextInsertionAdapter = new EntityInsertionAdapter<MetricContextEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, MetricContextEntity context) {
                statement.bindLong(1, context.getId());
                statement.bindLong(2, context.getEventCount());
                statement.bindLong(3, context.getSegmentCount());
                if (context.getReferrer() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, context.getReferrer());
                }
            }

            @Override
            public String createQuery() {
                // OR IGNORE silently skips a context whose id already exists and leaves the stored
                // row untouched; insertAndReturnId then yields -1 instead of a row id.
                return "INSERT OR IGNORE INTO `metric_contexts` (`id`,`eventCount`,`segmentCount`,`referrer`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        metricDeletionAdapter = new EntityDeletionOrUpdateAdapter<Metric>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Metric metric) {
                statement.bindLong(1, metric.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `metrics` WHERE `id` = ?";
            }
        };
        contextDeletionAdapter = new EntityDeletionOrUpdateAdapter<MetricContextEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, MetricContextEntity context) {
                statement.bindLong(1, context.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `metric_contexts` WHERE `id` = ?";
            }
        };
    }

    @Override
    public int countMetrics() {
        // count(*) always yields exactly one row, so the 0 fallback only covers a cursor that
        // cannot move to its first row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT count(*) from metrics\n        ", 0);
        // Room's guard against running this blocking query from within a suspending transaction's
        // context.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            // Release returns the query object to Room's shared pool. It comes after closing the
            // cursor and sits in finally, so the pooled object is returned even when reading
            // throws.
            query.release();
        }
    }

    /**
     * Runs the base insertion inside a transaction.
     */
    @Override
    public void insertWithMetrics(MetricContextEntity mc, List<Metric> metrics) {
        // One outer transaction around the superclass logic means either every row it writes is
        // committed or none is. A throw skips setTransactionSuccessful, so endTransaction rolls
        // back.
        database.beginTransaction();
        try {
            // Any insert or delete helper of this class that runs during this call opens a nested
            // transaction. SQLite on Android commits only when the outermost one ends, and an
            // inner one left unmarked rolls back the whole.
            super.insertWithMetrics(mc, metrics);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    protected int deleteContext(MetricContextEntity context) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        int total;
        try {
            // handle returns how many rows matched the id, 0 when none did; the count is read
            // inside the transaction but returned only after it ends.
            total = contextDeletionAdapter.handle(context);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    @Override
    protected int deleteMetrics(Metric... metrics) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        int total;
        try {
            // handleMultiple runs the same DELETE for each metric and sums the affected rows.
            // Passing three metrics of which one is already gone returns 2, and an empty array
            // returns 0.
            total = metricDeletionAdapter.handleMultiple(metrics);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    @Override
    protected List<MetricContextEntity> findContexts(int segmentCount, int eventCount, String hitId) {
        // LIMIT 1 caps the result at one context even if several share the same counts and
        // referrer, so the list holds zero or one element.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT * from metric_contexts\n        WHERE segmentCount = ?\n        AND eventCount = ?\n        AND referrer = ?\n        LIMIT 1\n    ",
                3);
        // Placeholders are bound in SQL order, segmentCount first and then eventCount, although
        // the entity stores eventCount before segmentCount.
        query.bindLong(1, segmentCount);
        query.bindLong(2, eventCount);
        if (hitId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, hitId);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<MetricContextEntity> results;
        try {
            // Column indices are looked up by name once before the loop, so the mapping does not
            // depend on the column order of SELECT *; a missing column throws instead of reading
            // the wrong field.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int eventCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventCount");
            int segmentCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "segmentCount");
            int referrerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referrer");
            results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                int events = cursor.getInt(eventCountIndex);
                int segments = cursor.getInt(segmentCountIndex);
                String referrer = cursor.getString(referrerIndex);
                // The constructor argument order is id, eventCount, segmentCount, referrer,
                // matching the insertion adapter's column order.
                results.add(new MetricContextEntity(id, events, segments, referrer));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return results;
    }

    /**
     * Observe changes in metrics that are associated with a context.
     *
     * @param mcId the context id
     * @return a list of {@link Metric} associated with the given context id.
     */
    @Override
    public Flowable<List<Metric>> observeMetrics(long mcId) {
        // The query is acquired and bound once, outside the callable, so every run of the callable
        // reuses the same context id and the same pooled object.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT * from metrics\n        WHERE contextId = ?\n    ", 1);
        query.bindLong(1, mcId);
        // The table array names the metrics table this query reads; the callable below is what
        // RoomFlowables runs to produce each list.
        return RoomFlowables.createFlowable(database, true, new String[]{"metrics"}, new Callable<List<Metric>>() {
            @Override
            public List<Metric> call() throws Exception {
                // The read runs inside its own transaction, so the rows mapped in one call come
                // from a single consistent state of the table.
                database.beginTransaction();
                List<Metric> metrics;
                try {
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
                        int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int contextIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contextId");
                        int dimensionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dimensions");
                        metrics = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            String name = cursor.getString(nameIndex);
                            double value = cursor.getDouble(valueIndex);
                            // Stored longs are turned back into a Date and JSON text back into a
                            // map, using the same converters the insertion adapter used to write
                            // them.
                            Date time = DateConverter.fromTimestamp(cursor.getLong(timeIndex));
                            long contextId = cursor.getLong(contextIdIndex);
                            Map<String, Object> dimensions = JsonMapConverter.fromJson(cursor.getString(dimensionsIndex));
                            metrics.add(new Metric(id, name, value, time, contextId, dimensions));
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
                return metrics;
            }

            @Override
            protected void finalize() {
                // The shared query can go back to the pool only once the callable itself is
                // unreachable, because each call reuses it. Releasing it earlier would let Room
                // hand the bound object to another query.
                query.release();
            }
        });
    }

    /**
     * Method for counting the number of metrics associated with a context.
     *
     * @param contextId the context to count the metrics for.
     * @return the number of metrics associated with the context id
     */
    @Override
    protected int countMetricsForContext(long contextId) {
        // Same single-row count pattern as countMetrics, narrowed to one context id; a context
        // with no metrics returns 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT count(*) from metrics\n        WHERE contextId = ?\n    ", 1);
        query.bindLong(1, contextId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Runs the base insertion of a single metric inside a transaction.
     */
    @Override
    public void addMetric(int segmentCount, int eventCount, String hitId, String name, double value, Map<String, ?> dimensions, Date time) {
        // Same outer transaction as insertWithMetrics, so every write the superclass makes for
        // this metric commits together or not at all.
        database.beginTransaction();
        try {
            super.addMetric(segmentCount, eventCount, hitId, name, value, dimensions, time);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    protected long insertContext(MetricContextEntity mc) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long id;
        try {
            // Returns the row id of the stored context, which SQLite chooses when the entity's id
            // was 0.
            id = contextInsertionAdapter.insertAndReturnId(mc);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    @Override
    protected long insertMetric(Metric out) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long id;
        try {
            // Returns the new row id. When the Metric's id was 0, this is the id SQLite assigned,
            // and it differs from the 0 the passed object still holds.
            id = metricInsertionAdapter.insertAndReturnId(out);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Observe changes in existing {@link MetricContextEntity}. Note that if the database is empty
     * this method will return an empty list.
     *
     * @return the query result from the database.
     */
    @Override
    public Flowable<List<MetricContextEntity>> observeContexts() {
        // Ordered by ascending id, so each emitted list keeps a stable order between runs.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT * from metric_contexts\n        ORDER BY id ASC\n        ", 0);
        return RoomFlowables.createFlowable(database, true, new String[]{"metric_contexts"},
                new Callable<List<MetricContextEntity>>() {
            @Override
            public List<MetricContextEntity> call() throws Exception {
                // Same pattern as observeMetrics: one transaction per call, column indices
                // resolved by name, and the pooled query kept alive until finalize.
                database.beginTransaction();
                List<MetricContextEntity> contexts;
                try {
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int eventCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventCount");
                        int segmentCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "segmentCount");
                        int referrerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referrer");
                        contexts = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            int events = cursor.getInt(eventCountIndex);
                            int segments = cursor.getInt(segmentCountIndex);
                            String referrer = cursor.getString(referrerIndex);
                            contexts.add(new MetricContextEntity(id, events, segments, referrer));
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
                return contexts;
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }
}
