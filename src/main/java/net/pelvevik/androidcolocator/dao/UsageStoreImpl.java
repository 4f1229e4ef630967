package net.pelvevik.androidcolocator.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import net.pelvevik.androidcolocator.converter.DateConverter;
import net.pelvevik.androidcolocator.dbutil.RoomFlowables;
import net.pelvevik.androidcolocator.model.UsageRequest;

/**
 * Written by hand in the shape Room's compiler generates for UsageStore.
 */
public final class UsageStoreImpl extends UsageStore {
    private static final JsonAdapter<Map<String, Map<String, List<String>>>> SEGMENTS_ADAPTER =
            new Moshi.Builder().build().adapter(Types.newParameterizedType(Map.class, String.class,
                    Types.newParameterizedType(Map.class, String.class,
                            Types.newParameterizedType(List.class, String.class))));

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UsageRequest> __insertAdapter;
    private final EntityDeletionOrUpdateAdapter<UsageRequest> __deleteAdapter;
    private final SharedSQLiteStatement __deleteAllStatement;
    private final SharedSQLiteStatement __deleteOldestStatement;

    public UsageStoreImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertAdapter = new EntityInsertionAdapter<UsageRequest>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `tpd_usage` (`id`,`userId`,`time`,`tpdSegments`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UsageRequest value) {
                statement.bindLong(1, value.getId());
                statement.bindString(2, value.getUserId());
                statement.bindLong(3, DateConverter.toTimestamp(value.getTime()));
                statement.bindString(4, SEGMENTS_ADAPTER.toJson(value.getTpdSegments()));
            }
        };
        this.__deleteAdapter = new EntityDeletionOrUpdateAdapter<UsageRequest>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tpd_usage` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UsageRequest value) {
                statement.bindLong(1, value.getId());
            }
        };
        this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM tpd_usage";
            }
        };
        this.__deleteOldestStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM tpd_usage WHERE id IN (SELECT id FROM tpd_usage ORDER BY time ASC LIMIT ?)";
            }
        };
    }

    @Override
    public Flowable<List<UsageRequest>> getUsages() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tpd_usage ORDER BY time ASC", 0);
        return RoomFlowables.createFlowable(__db, false, new String[]{"tpd_usage"}, new Callable<List<UsageRequest>>() {
            @Override
            public List<UsageRequest> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _userId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _time = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _segments = CursorUtil.getColumnIndexOrThrow(_cursor, "tpdSegments");
                    final List<UsageRequest> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new UsageRequest(_cursor.getLong(_id), _cursor.getString(_userId),
                                DateConverter.fromTimestamp(_cursor.getLong(_time)),
                                SEGMENTS_ADAPTER.fromJson(_cursor.getString(_segments))));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public int deleteUsage(final UsageRequest usage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final int _total = __deleteAdapter.handle(usage);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteUsages() {
        return executeUpdateDelete(__deleteAllStatement, -1);
    }

    @Override
    protected int deleteOldestUsages(final int count) {
        return executeUpdateDelete(__deleteOldestStatement, count);
    }

    private int executeUpdateDelete(SharedSQLiteStatement statement, int count) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        if (count >= 0) {
            _stmt.bindLong(1, count);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }

    @Override
    protected long insertUsage(final UsageRequest usage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _id = __insertAdapter.insertAndReturnId(usage);
            __db.setTransactionSuccessful();
            return _id;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected int countUsages() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM tpd_usage", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(final int limit, final UsageRequest usage) {
        __db.beginTransaction();
        try {
            final long _id = super.insert(limit, usage);
            __db.setTransactionSuccessful();
            return _id;
        } finally {
            __db.endTransaction();
        }
    }
}
