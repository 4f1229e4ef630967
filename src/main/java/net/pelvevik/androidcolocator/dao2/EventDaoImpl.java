/*
 * Stores CachedEvent rows in the events table through a Room database and hands reads back as
 * RxJava Flowable and Single sources. The constructor builds one insertion adapter, one update
 * adapter and four shared statements, all tied to the same database. Every write method follows
 * one sequence: acquire a statement, bind it, run it inside a transaction, then end the
 * transaction and release the statement. List reads rebuild each CachedEvent through
 * DateConverter, IntListConverter and JsonMapConverter, the same converters the adapters use to
 * write, so any change to a converter's format must keep both directions in step. Several queries
 * select on a NULL userId or on the literal 'UNPUBLISHED' in welredorId.
 */
package net.pelvevik.androidcolocator.dao2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import net.pelvevik.androidcolocator.converter.DateConverter;
import net.pelvevik.androidcolocator.converter.IntListConverter;
import net.pelvevik.androidcolocator.converter.JsonMapConverter;
import net.pelvevik.androidcolocator.eventmodel.CachedEvent;
import net.pelvevik.androidcolocator.dbutil.RoomFlowables;

@SuppressWarnings("unchecked")
public final class EventDaoImpl extends EventDao {
    /**
     * The one database that every adapter, statement and transaction in this class uses.
     */
    private final RoomDatabase __db;

    /**
     * Only builds the adapters and statements; each query string is first asked for when its
     * statement is acquired, so construction runs no SQL.
     */
    public EventDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertAdapter = new EntityInsertionAdapter<CachedEvent>(database) {

            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL, so on an integer primary key the table
                // picks the key; any other id, say 42, is stored as given, and OR ABORT fails the
                // statement if that id already exists.
                return "INSERT OR ABORT INTO `events` (`id`,`userId`,`name`,`time`,`sessionId`,`visitId`,`segments`,`properties`,`welredorId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CachedEvent value) {
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                statement.bindLong(4, DateConverter.toTimestamp(value.getTime()));
                if (value.getSessionId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSessionId());
                }
                if (value.getVisitId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getVisitId());
                }
                // segments and properties are stored as JSON text; when a converter returns null,
                // the column gets SQL NULL.
                String _segmentsJson = IntListConverter.toJson(value.getSegments());
                if (_segmentsJson == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _segmentsJson);
                }
                String _propertiesJson = JsonMapConverter.toJson(value.getProperties());
                if (_propertiesJson == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _propertiesJson);
                }
                if (value.getWelredorId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getWelredorId());
                }
            }
        };
        // Finds the row by the entity's id and overwrites all nine columns; OR ABORT fails the
        // statement on a constraint conflict instead of skipping it.
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<CachedEvent>(database) {

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `events` SET `id` = ?,`userId` = ?,`name` = ?,`time` = ?,`sessionId` = ?,`visitId` = ?,`segments` = ?,`properties` = ?,`welredorId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CachedEvent value) {
                // Indexes 1 to 9 repeat the insert binding exactly, so a new column must be added
                // in both places.
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                statement.bindLong(4, DateConverter.toTimestamp(value.getTime()));
                if (value.getSessionId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSessionId());
                }
                if (value.getVisitId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getVisitId());
                }
                String _segmentsJson = IntListConverter.toJson(value.getSegments());
                if (_segmentsJson == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _segmentsJson);
                }
                String _propertiesJson = JsonMapConverter.toJson(value.getProperties());
                if (_propertiesJson == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _propertiesJson);
                }
                if (value.getWelredorId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getWelredorId());
                }
                // Index 10 binds the id again for the WHERE clause; an entity whose id matches no
                // row changes nothing and adds 0 to the total that handleMultiple returns.
                statement.bindLong(10, value.getId());
            }
        };
        this.__deleteByUserStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                // The newlines and leading spaces in these built query strings are only whitespace
                // and do not change the SQL.
                final StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("        DELETE FROM events");
                sb.append("\n");
                sb.append("        WHERE userId = ?");
                sb.append("\n");
                sb.append("        ");
                return sb.toString();
            }
        };
        // Sets welredorId and time together on one row picked by id, with three placeholders bound
        // in that order.
        this.__updateWelredorStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                final StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("        UPDATE events");
                sb.append("\n");
                sb.append("        SET welredorId = ?, time = ?");
                sb.append("\n");
                sb.append("        WHERE id = ?");
                sb.append("\n");
                sb.append("        ");
                return sb.toString();
            }
        };
        // Moves every event of one userId to another in a single statement; a NULL userId never
        // equals the second placeholder.
        this.__updateUserIdStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                return "UPDATE events SET userId = ? WHERE userId = ?";
            }
        };
        // The subquery selects the ids of the rows with the smallest time, up to the bound limit.
        // SQLite treats a negative LIMIT as no limit.
        this.__deleteOldestStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                final StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("        DELETE FROM events");
                sb.append("\n");
                sb.append("        WHERE id IN ( SELECT id");
                sb.append("\n");
                sb.append("                      FROM events");
                sb.append("\n");
                sb.append("                      ORDER BY time ASC");
                sb.append("\n");
                sb.append("                      LIMIT ?)");
                sb.append("\n");
                sb.append("    ");
                return sb.toString();
            }
        };
    }

    /**
     * Each one is created once in the constructor and reused. acquire hands out the cached
     * compiled statement and release gives it back, so every acquire below has a release in a
     * finally.
     */
    private final EntityInsertionAdapter<CachedEvent> __insertAdapter;
    private final EntityDeletionOrUpdateAdapter<CachedEvent> __updateAdapter;
    private final SharedSQLiteStatement __deleteByUserStatement;
    private final SharedSQLiteStatement __updateWelredorStatement;
    private final SharedSQLiteStatement __deleteOldestStatement;
    private final SharedSQLiteStatement __updateUserIdStatement;

    /**
     * Deletes every event whose userId equals the argument. A null argument binds NULL, and since
     * userId = NULL is never true in SQL, it deletes nothing, so events without a user are never
     * removed through this method.
     */
    @Override
    public void deleteByUserId(final String userId) {
        // Binding happens before beginTransaction(). setTransactionSuccessful() is reached only after the statement runs without
        // throwing. endTransaction() and release(_stmt) run in the finally in every case, handing the statement back.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteByUserStatement.acquire();
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteByUserStatement.release(_stmt);
        }
    }

    /**
     * Builds a Flowable of the total row count from RoomFlowables.createFlowable, given the events
     * table name and a callable that runs the count.
     */
    @Override
    public Flowable<Integer> countEvents() {
        final String _sql = "\n" +
                "        SELECT count(*) from events\n" +
                "        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RoomFlowables.createFlowable(__db, false, new String[]{"events"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor query = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // count(*) with no GROUP BY always returns exactly one non-null row, so in
                    // practice the null branches here are not taken.
                    if (query.moveToFirst()) {
                        final Integer _count;
                        if (query.isNull(0)) {
                            _count = null;
                        } else {
                            _count = query.getInt(0);
                        }
                        _result = _count;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    query.close();
                }
            }

            // The query is released only when this callable is finalized, not after each call, so
            // every run of call() reuses the same acquired statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Blocking form of the count, run on the caller's thread. Unlike the Flowable form, it
     * releases the statement in finally right after its single read.
     */
    @Override
    public int countEventsSync() {
        final String _sql = "\n" +
                "        SELECT count(*) from events\n" +
                "        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (query.moveToFirst()) {
                _result = query.getInt(0);
            } else {
                // Returns 0 if the cursor has no row; count(*) still yields one row on an empty
                // table, giving 0 through the branch above.
                _result = 0;
            }
            return _result;
        } finally {
            query.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<Integer> countUnpublishedEvents() {
        // Matches the literal welredorId 'UNPUBLISHED'. Rows with a NULL userId are left out even
        // when they carry that value.
        final String _sql = "\n" +
                "        SELECT COUNT(*) from events\n" +
                "        WHERE welredorId = 'UNPUBLISHED'\n" +
                "        AND userId is not NULL\n" +
                "        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RoomFlowables.createFlowable(__db, false, new String[]{"events"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor query = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // Same one-row read as countEvents; the filter does not change the shape of
                    // the result.
                    if (query.moveToFirst()) {
                        final Integer _count;
                        if (query.isNull(0)) {
                            _count = null;
                        } else {
                            _count = query.getInt(0);
                        }
                        _result = _count;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    query.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns the number of rows removed. With 10 events and count 3, the 3 earliest by time go
     * and 3 is returned; with count 20 all 10 go and 10 is returned; with count 0, nothing is
     * deleted and 0 is returned. Among rows with equal time, which ones are picked is not defined.
     */
    @Override
    protected int deleteOldestEvents(final int count) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteOldestStatement.acquire();
        // The only placeholder is the LIMIT inside the subquery.
        _stmt.bindLong(1, count);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __deleteOldestStatement.release(_stmt);
        }
    }

    /**
     * Counts events whose userId is NULL. LIMIT 1 applies to the one aggregate row, not to the
     * rows counted, so 5 such events give 5.
     */
    @Override
    protected Flowable<Integer> countUnsentEvents() {
        final String _sql = "\n" +
                "        SELECT COUNT(*) FROM events\n" +
                "        WHERE userId is NULL\n" +
                "        LIMIT 1\n" +
                "        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RoomFlowables.createFlowable(__db, false, new String[]{"events"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor query = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if (query.moveToFirst()) {
                        final Integer _count;
                        if (query.isNull(0)) {
                            _count = null;
                        } else {
                            _count = query.getInt(0);
                        }
                        _result = _count;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    query.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<Long> insertWithStrategy(final int conflictStrategy,
                                         final CachedEvent... events) {
        // The inherited insert runs between beginTransaction() and setTransactionSuccessful(). setTransactionSuccessful() is skipped if it throws, and endTransaction()
        // always runs.
        __db.beginTransaction();
        try {
            // Any DAO transaction the inherited method begins nests inside this one; on Android, a
            // nested transaction that ends without setTransactionSuccessful makes the outer one
            // roll back as well.
            final List<Long> _result = super.insertWithStrategy(conflictStrategy, events);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Binds userId when the Single is built; the query runs only on subscription, and the whole
     * row walk happens inside one transaction, so all rows come from a single database state.
     */
    @Override
    public Single<List<CachedEvent>> getEventsForUser(final String userId) {
        final String _sql = "\n" +
                "        SELECT * from events\n" +
                "        WHERE userId = ?\n" +
                "        ORDER BY time ASC\n" +
                "        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null userId binds NULL, which userId = ? never matches, so the Single emits an empty
        // list; use getEventsWithoutUser for those rows.
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        return Single.fromCallable(new Callable<List<CachedEvent>>() {
            @Override
            public List<CachedEvent> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor query = DBUtil.query(__db, _statement, false, null);
                    try {
                        // Columns are looked up by name, because SELECT * returns them in the
                        // table's own order.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndex(query, "id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(query, "userId");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndex(query, "name");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndex(query, "time");
                        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndex(query, "sessionId");
                        final int _cursorIndexOfVisitId = CursorUtil.getColumnIndex(query, "visitId");
                        final int _cursorIndexOfSegments = CursorUtil.getColumnIndex(query, "segments");
                        final int _cursorIndexOfProperties = CursorUtil.getColumnIndex(query, "properties");
                        final int _cursorIndexOfWelredorId = CursorUtil.getColumnIndex(query, "welredorId");
                        // Sizes the list up front from the cursor's row count.
                        final List<CachedEvent> _result = new ArrayList<CachedEvent>(query.getCount());
                        while (query.moveToNext()) {
                            final CachedEvent _item;
                            final long _tmpId;
                            _tmpId = query.getLong(_cursorIndexOfId);
                            final String _tmpUserId;
                            _tmpUserId = query.getString(_cursorIndexOfUserId);
                            final String _tmpName;
                            _tmpName = query.getString(_cursorIndexOfName);
                            final Date _tmpTime;
                            // time is read without a null check; every write path in this class
                            // binds time with bindLong, so none of them stores NULL there.
                            _tmpTime = DateConverter.fromTimestamp(query.getLong(_cursorIndexOfTime));
                            final String _tmpSessionId;
                            _tmpSessionId = query.getString(_cursorIndexOfSessionId);
                            final String _tmpVisitId;
                            _tmpVisitId = query.getString(_cursorIndexOfVisitId);
                            final List<Integer> _tmpSegments;
                            final String _segmentsJson;
                            _segmentsJson = query.getString(_cursorIndexOfSegments);
                            // Decodes the JSON that IntListConverter.toJson wrote at insert or
                            // update time; a NULL column gives getString null, which goes to
                            // fromJson as is.
                            _tmpSegments = IntListConverter.fromJson(_segmentsJson);
                            final Map<String, Object> _tmpProperties;
                            final String _propertiesJson;
                            _propertiesJson = query.getString(_cursorIndexOfProperties);
                            _tmpProperties = JsonMapConverter.fromJson(_propertiesJson);
                            final String _tmpWelredorId;
                            _tmpWelredorId = query.getString(_cursorIndexOfWelredorId);
                            // Argument order is id, userId, name, time, sessionId, visitId,
                            // segments, properties, welredorId, the same order as the insert's
                            // column list.
                            _item = new CachedEvent(_tmpId, _tmpUserId, _tmpName, _tmpTime, _tmpSessionId, _tmpVisitId, _tmpSegments, _tmpProperties, _tmpWelredorId);
                            _result.add(_item);
                        }
                        // setTransactionSuccessful() follows the full read. An exception while mapping any row skips it
                        // and goes straight to the finally blocks.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        query.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // The bound query is released only at finalization, so it stays valid for every
            // subscription of this Single.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Overwrites welredorId and time on the single row with this id; an id that matches no row
     * changes nothing and raises no error.
     */
    @Override
    public void updateWelredorId(final long id, final Date time, final String welredorId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __updateWelredorStatement.acquire();
        // A null welredorId is stored as SQL NULL. Such rows no longer match the 'UNPUBLISHED'
        // count and list.
        if (welredorId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, welredorId);
        }
        // The row's time is replaced with the given time rather than kept.
        _stmt.bindLong(2, DateConverter.toTimestamp(time));
        _stmt.bindLong(3, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateWelredorStatement.release(_stmt);
        }
    }

    @Override
    protected List<Long> insertEvents(final CachedEvent... events) {
        // setTransactionSuccessful() is reached only if every event is inserted. With OR ABORT, a constraint conflict on
        // any event ends the call before setTransactionSuccessful().
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The returned list holds one row id per event, in array order; for an event with id
            // 0, it is the id the table assigned. An empty array returns an empty list and commits
            // nothing.
            final List<Long> _result = __insertAdapter.insertAndReturnIdsList(events);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same read and mapping as getEventsForUser, but it picks rows whose userId is NULL; it uses
     * is NULL because = with NULL matches nothing.
     */
    @Override
    public Single<List<CachedEvent>> getEventsWithoutUser() {
        final String _sql = "\n" +
                "        SELECT * FROM events\n" +
                "        WHERE userId is NULL\n" +
                "        ORDER BY time ASC\n" +
                "        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<CachedEvent>>() {
            @Override
            public List<CachedEvent> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor query = DBUtil.query(__db, _statement, false, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndex(query, "id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(query, "userId");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndex(query, "name");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndex(query, "time");
                        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndex(query, "sessionId");
                        final int _cursorIndexOfVisitId = CursorUtil.getColumnIndex(query, "visitId");
                        final int _cursorIndexOfSegments = CursorUtil.getColumnIndex(query, "segments");
                        final int _cursorIndexOfProperties = CursorUtil.getColumnIndex(query, "properties");
                        final int _cursorIndexOfWelredorId = CursorUtil.getColumnIndex(query, "welredorId");
                        final List<CachedEvent> _result = new ArrayList<CachedEvent>(query.getCount());
                        while (query.moveToNext()) {
                            final CachedEvent _item;
                            final long _tmpId;
                            _tmpId = query.getLong(_cursorIndexOfId);
                            final String _tmpUserId;
                            _tmpUserId = query.getString(_cursorIndexOfUserId);
                            final String _tmpName;
                            _tmpName = query.getString(_cursorIndexOfName);
                            final Date _tmpTime;
                            _tmpTime = DateConverter.fromTimestamp(query.getLong(_cursorIndexOfTime));
                            final String _tmpSessionId;
                            _tmpSessionId = query.getString(_cursorIndexOfSessionId);
                            final String _tmpVisitId;
                            _tmpVisitId = query.getString(_cursorIndexOfVisitId);
                            final List<Integer> _tmpSegments;
                            final String _segmentsJson;
                            _segmentsJson = query.getString(_cursorIndexOfSegments);
                            _tmpSegments = IntListConverter.fromJson(_segmentsJson);
                            final Map<String, Object> _tmpProperties;
                            final String _propertiesJson;
                            _propertiesJson = query.getString(_cursorIndexOfProperties);
                            _tmpProperties = JsonMapConverter.fromJson(_propertiesJson);
                            final String _tmpWelredorId;
                            _tmpWelredorId = query.getString(_cursorIndexOfWelredorId);
                            _item = new CachedEvent(_tmpId, _tmpUserId, _tmpName, _tmpTime, _tmpSessionId, _tmpVisitId, _tmpSegments, _tmpProperties, _tmpWelredorId);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        query.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Lists, oldest first, exactly the rows that countUnpublishedEvents counts.
     */
    @Override
    public Single<List<CachedEvent>> getUnpublishedEvents() {
        final String _sql = "\n" +
                "        SELECT * from events\n" +
                "        WHERE welredorId = 'UNPUBLISHED'\n" +
                "        AND userId is not NULL\n" +
                "        ORDER BY time ASC\n" +
                "        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<CachedEvent>>() {
            @Override
            public List<CachedEvent> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor query = DBUtil.query(__db, _statement, false, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndex(query, "id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(query, "userId");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndex(query, "name");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndex(query, "time");
                        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndex(query, "sessionId");
                        final int _cursorIndexOfVisitId = CursorUtil.getColumnIndex(query, "visitId");
                        final int _cursorIndexOfSegments = CursorUtil.getColumnIndex(query, "segments");
                        final int _cursorIndexOfProperties = CursorUtil.getColumnIndex(query, "properties");
                        final int _cursorIndexOfWelredorId = CursorUtil.getColumnIndex(query, "welredorId");
                        final List<CachedEvent> _result = new ArrayList<CachedEvent>(query.getCount());
                        while (query.moveToNext()) {
                            final CachedEvent _item;
                            final long _tmpId;
                            _tmpId = query.getLong(_cursorIndexOfId);
                            final String _tmpUserId;
                            _tmpUserId = query.getString(_cursorIndexOfUserId);
                            final String _tmpName;
                            _tmpName = query.getString(_cursorIndexOfName);
                            final Date _tmpTime;
                            _tmpTime = DateConverter.fromTimestamp(query.getLong(_cursorIndexOfTime));
                            final String _tmpSessionId;
                            _tmpSessionId = query.getString(_cursorIndexOfSessionId);
                            final String _tmpVisitId;
                            _tmpVisitId = query.getString(_cursorIndexOfVisitId);
                            final List<Integer> _tmpSegments;
                            final String _segmentsJson;
                            _segmentsJson = query.getString(_cursorIndexOfSegments);
                            _tmpSegments = IntListConverter.fromJson(_segmentsJson);
                            final Map<String, Object> _tmpProperties;
                            final String _propertiesJson;
                            _propertiesJson = query.getString(_cursorIndexOfProperties);
                            _tmpProperties = JsonMapConverter.fromJson(_propertiesJson);
                            final String _tmpWelredorId;
                            _tmpWelredorId = query.getString(_cursorIndexOfWelredorId);
                            _item = new CachedEvent(_tmpId, _tmpUserId, _tmpName, _tmpTime, _tmpSessionId, _tmpVisitId, _tmpSegments, _tmpProperties, _tmpWelredorId);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        query.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * handleMultiple runs the update once per entity and returns the sum of changed rows. With
     * three events whose ids exist and one whose id does not, it returns 3; an empty list returns
     * 0. If any entity throws, setTransactionSuccessful is skipped and none of the updates are
     * kept.
     */
    @Override
    public int updateEvents(final List<CachedEvent> events) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            final int _updated = __updateAdapter.handleMultiple(events);
            _total += _updated;
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reassigns every event of oldUserId to newUserId. Rows with a NULL userId are never matched,
     * so this cannot give a user to unsent events.
     */
    @Override
    public void updateUserId(final String oldUserId, final String newUserId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __updateUserIdStatement.acquire();
        // Both ids are bound with bindString, with no null branch, so both must be non-null.
        _stmt.bindString(1, newUserId);
        _stmt.bindString(2, oldUserId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateUserIdStatement.release(_stmt);
        }
    }
}
