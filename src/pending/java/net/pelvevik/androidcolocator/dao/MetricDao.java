package net.pelvevik.androidcolocator.dao;

import android.database.Cursor;

import androidx.room.c;
import androidx.room.d;
import androidx.room.k;
import androidx.room.n;
import androidx.room.o;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.pelvevik.androidcolocator.entities.Metric;
import net.pelvevik.androidcolocator.entities.MetricContext;
import net.pelvevik.androidcolocator.reactive.Flowable;
import net.pelvevik.androidcolocator.converters.DateConverter;
import net.pelvevik.androidcolocator.converters.JsonMapConverter;
import net.pelvevik.androidcolocator.dbutil.ColumnIndexes;
import net.pelvevik.androidcolocator.dbutil.QueryHelper;
import net.pelvevik.androidcolocator.sqlite.SqliteStatement;

/**
 * Class to write and read metrics from the database.
 */
public final class MetricDao extends BaseMetricDao {
    private final k database;
    private final d<Metric> metricInsertionAdapter;
    private final d<MetricContext> contextInsertionAdapter;
    private final c<Metric> metricDeletionAdapter;
    private final c<MetricContext> contextDeletionAdapter;

    public MetricDao(k database) {
        this.database = database;
        metricInsertionAdapter = new d<Metric>(database) {
            @Override
            public void g(SqliteStatement statement, Metric metric) {
                statement.bindLong(1, metric.getId());
                if (metric.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, metric.getName());
                }
                statement.bindDouble(3, metric.getValue());
                statement.bindLong(4, DateConverter.toTimestamp(metric.getTime()));
                statement.bindLong(5, metric.getContextId());
                String dimensions = JsonMapConverter.toJson(metric.getDimensions());
                if (dimensions == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, dimensions);
                }
            }

            @Override
            public String d() {
                // An id of 0 is bound as NULL, so SQLite assigns a new row id. A conflict aborts
                // the insert.
                return "INSERT OR ABORT INTO `metrics` (`id`,`name`,`value`,`time`,`contextId`,`dimensions`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        contextInsertionAdapter = new d<MetricContext>(database) {
            @Override
            public void g(SqliteStatement statement, MetricContext context) {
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
            public String d() {
                // An id of 0 gets a generated id. A conflicting row is skipped silently, not
                // replaced.
                return "INSERT OR IGNORE INTO `metric_contexts` (`id`,`eventCount`,`segmentCount`,`referrer`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        metricDeletionAdapter = new c<Metric>(database) {
            @Override
            public void g(SqliteStatement statement, Metric metric) {
                statement.bindLong(1, metric.getId());
            }

            @Override
            public String d() {
                return "DELETE FROM `metrics` WHERE `id` = ?";
            }
        };
        contextDeletionAdapter = new c<MetricContext>(database) {
            @Override
            public void g(SqliteStatement statement, MetricContext context) {
                statement.bindLong(1, context.getId());
            }

            @Override
            public String d() {
                return "DELETE FROM `metric_contexts` WHERE `id` = ?";
            }
        };
    }

    @Override
    public int countMetrics() {
        n query = n.f("\n        SELECT count(*) from metrics\n        ", 0);
        database.b();
        Cursor cursor = QueryHelper.query(database, query, false, null);
        try {
            // With no row the count is 0. Query and cursor are always released, even if reading
            // fails.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Runs the base insertion inside a transaction.
     */
    @Override
    public void insertWithMetrics(MetricContext mc, List<Metric> metrics) {
        // Runs the whole base insert in one transaction, so the context and its metrics are
        // committed together or not at all. Any exception skips the success mark, and ending the
        // transaction then rolls it back.
        database.c();
        try {
            // Nested insert calls open their own transactions, which join this outer one.
            super.insertWithMetrics(mc, metrics);
            database.t();
        } finally {
            database.g();
        }
    }

    @Override
    protected int deleteContext(MetricContext context) {
        database.b();
        database.c();
        int total;
        try {
            // Returns the number of rows deleted, which is 0 if the id is not present.
            total = contextDeletionAdapter.h(context);
            database.t();
        } finally {
            database.g();
        }
        return total;
    }

    @Override
    protected int deleteMetrics(Metric... metrics) {
        database.b();
        database.c();
        int total;
        try {
            // Deletes every given metric in one transaction. The total is the sum of rows removed.
            total = metricDeletionAdapter.j(metrics);
            database.t();
        } finally {
            database.g();
        }
        return total;
    }

    @Override
    protected List<MetricContext> findContexts(int segmentCount, int eventCount, String hitId) {
        // A null hitId is bound as NULL, but "referrer = NULL" matches no rows in SQL, so contexts
        // with no referrer are never found here.
        n query = n.f("\n        SELECT * from metric_contexts\n        WHERE segmentCount = ?\n        AND eventCount = ?\n        AND referrer = ?\n        LIMIT 1\n    ",
                3);
        query.b0(1, segmentCount);
        query.b0(2, eventCount);
        if (hitId == null) {
            query.m0(3);
        } else {
            query.R(3, hitId);
        }
        database.b();
        Cursor cursor = QueryHelper.query(database, query, false, null);
        List<MetricContext> results;
        try {
            int idIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "id");
            int eventCountIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "eventCount");
            int segmentCountIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "segmentCount");
            int referrerIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "referrer");
            // LIMIT 1 makes the list hold at most one context. It is empty when nothing matches.
            results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                int events = cursor.getInt(eventCountIndex);
                int segments = cursor.getInt(segmentCountIndex);
                String referrer = cursor.getString(referrerIndex);
                results.add(new MetricContext(id, events, segments, referrer));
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
        // The query is reused on every re-run and released only when the callable is finalized, so
        // it must not be released earlier.
        final n query = n.f("\n        SELECT * from metrics\n        WHERE contextId = ?\n    ", 1);
        query.b0(1, mcId);
        // Re-runs whenever the metrics table changes and emits the full list for this context each
        // time.
        return o.a(database, true, new String[]{"metrics"}, new Callable<List<Metric>>() {
            @Override
            public List<Metric> call() throws Exception {
                // The read runs inside a transaction so each emission is a consistent snapshot.
                database.c();
                List<Metric> metrics;
                try {
                    Cursor cursor = QueryHelper.query(database, query, false, null);
                    try {
                        int idIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "id");
                        int nameIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "name");
                        int valueIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "value");
                        int timeIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "time");
                        int contextIdIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "contextId");
                        int dimensionsIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "dimensions");
                        metrics = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            String name = cursor.getString(nameIndex);
                            double value = cursor.getDouble(valueIndex);
                            Date time = DateConverter.fromTimestamp(cursor.getLong(timeIndex));
                            long contextId = cursor.getLong(contextIdIndex);
                            // The dimensions JSON is converted back into a map. A stored NULL is
                            // handed to the converter unchanged.
                            Map<String, Object> dimensions = JsonMapConverter.fromJson(cursor.getString(dimensionsIndex));
                            metrics.add(new Metric(id, name, value, time, contextId, dimensions));
                        }
                        database.t();
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.g();
                }
                return metrics;
            }

            @Override
            protected void finalize() {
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
        n query = n.f("\n        SELECT count(*) from metrics\n        WHERE contextId = ?\n    ", 1);
        query.b0(1, contextId);
        database.b();
        Cursor cursor = QueryHelper.query(database, query, false, null);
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
        database.c();
        try {
            // Wraps the base lookup-or-create of the context and the metric insert in one
            // transaction.
            super.addMetric(segmentCount, eventCount, hitId, name, value, dimensions, time);
            database.t();
        } finally {
            database.g();
        }
    }

    @Override
    protected long insertContext(MetricContext mc) {
        database.b();
        database.c();
        long id;
        try {
            // Returns the new row id. With INSERT OR IGNORE a skipped row gives no new id.
            id = contextInsertionAdapter.i(mc);
            database.t();
        } finally {
            database.g();
        }
        return id;
    }

    @Override
    protected long insertMetric(Metric out) {
        database.b();
        database.c();
        long id;
        try {
            id = metricInsertionAdapter.i(out);
            database.t();
        } finally {
            database.g();
        }
        return id;
    }

    /**
     * Observe changes in existing {@link MetricContext}. Note that if the database is empty
     * this method will return an empty list.
     *
     * @return the query result from the database.
     */
    @Override
    public Flowable<List<MetricContext>> observeContexts() {
        // Ordered by id, so contexts appear in insertion order. An empty table emits an empty
        // list.
        final n query = n.f("\n        SELECT * from metric_contexts\n        ORDER BY id ASC\n        ", 0);
        return o.a(database, true, new String[]{"metric_contexts"},
                new Callable<List<MetricContext>>() {
            @Override
            public List<MetricContext> call() throws Exception {
                database.c();
                List<MetricContext> contexts;
                try {
                    Cursor cursor = QueryHelper.query(database, query, false, null);
                    try {
                        int idIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "id");
                        int eventCountIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "eventCount");
                        int segmentCountIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "segmentCount");
                        int referrerIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "referrer");
                        contexts = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            int events = cursor.getInt(eventCountIndex);
                            int segments = cursor.getInt(segmentCountIndex);
                            String referrer = cursor.getString(referrerIndex);
                            contexts.add(new MetricContext(id, events, segments, referrer));
                        }
                        database.t();
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.g();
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
