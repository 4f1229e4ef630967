package net.pelvevik.androidcolocator.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import net.pelvevik.androidcolocator.converter.DateConverter;
import net.pelvevik.androidcolocator.dbutil.RoomFlowables;
import net.pelvevik.androidcolocator.model.ErrorReport;

/**
 * Written by hand in the shape Room's compiler generates for ErrorDao.
 */
public final class ErrorDaoImpl extends ErrorDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ErrorReport> __insertAdapter;
    private final SharedSQLiteStatement __markPublishedStatement;
    private final SharedSQLiteStatement __deleteOlderStatement;
    private final SharedSQLiteStatement __clearStatement;

    public ErrorDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertAdapter = new EntityInsertionAdapter<ErrorReport>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `errors` (`id`,`time`,`published`,`userId`,`sdkInfo`,`appInfo`,`script`,`message`,`stackTrace`,`platform`,`userAgent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ErrorReport value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, DateConverter.toTimestamp(value.getTime()));
                statement.bindLong(3, value.getPublished() ? 1 : 0);
                statement.bindString(4, value.getUserId());
                statement.bindString(5, value.getSdkInfo());
                statement.bindString(6, value.getAppInfo());
                statement.bindString(7, value.getScript());
                statement.bindString(8, value.getMessage());
                if (value.getStackTrace() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getStackTrace());
                }
                statement.bindString(10, value.getPlatform());
                statement.bindString(11, value.getUserAgent());
            }
        };
        this.__markPublishedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE errors SET published = 1 WHERE id = ?";
            }
        };
        this.__deleteOlderStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM errors WHERE time < ?";
            }
        };
        this.__clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM errors";
            }
        };
    }

    @Override
    public long insert(final ErrorReport error) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertAdapter.insertAndReturnId(error);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Flowable<List<ErrorReport>> unpublishedErrors() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM errors WHERE published = 0 ORDER BY time ASC", 0);
        return RoomFlowables.createFlowable(__db, false, new String[]{"errors"}, new Callable<List<ErrorReport>>() {
            @Override
            public List<ErrorReport> call() throws Exception {
                final Cursor query = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(query, "id");
                    final int _time = CursorUtil.getColumnIndexOrThrow(query, "time");
                    final int _published = CursorUtil.getColumnIndexOrThrow(query, "published");
                    final int _userId = CursorUtil.getColumnIndexOrThrow(query, "userId");
                    final int _sdkInfo = CursorUtil.getColumnIndexOrThrow(query, "sdkInfo");
                    final int _appInfo = CursorUtil.getColumnIndexOrThrow(query, "appInfo");
                    final int _script = CursorUtil.getColumnIndexOrThrow(query, "script");
                    final int _message = CursorUtil.getColumnIndexOrThrow(query, "message");
                    final int _stackTrace = CursorUtil.getColumnIndexOrThrow(query, "stackTrace");
                    final int _platform = CursorUtil.getColumnIndexOrThrow(query, "platform");
                    final int _userAgent = CursorUtil.getColumnIndexOrThrow(query, "userAgent");
                    final List<ErrorReport> _result = new ArrayList<ErrorReport>(query.getCount());
                    while (query.moveToNext()) {
                        _result.add(new ErrorReport(query.getLong(_id), DateConverter.fromTimestamp(query.getLong(_time)),
                                query.getInt(_published) != 0, query.getString(_userId), query.getString(_sdkInfo),
                                query.getString(_appInfo), query.getString(_script), query.getString(_message),
                                query.getString(_stackTrace), query.getString(_platform), query.getString(_userAgent)));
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
    public Flowable<Integer> countErrorsSince(final Date time) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM errors WHERE time >= ?", 1);
        _statement.bindLong(1, DateConverter.toTimestamp(time));
        return RoomFlowables.createFlowable(__db, false, new String[]{"errors"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor query = DBUtil.query(__db, _statement, false, null);
                try {
                    return query.moveToFirst() ? query.getInt(0) : 0;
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
    public void markPublished(final long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __markPublishedStatement.acquire();
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __markPublishedStatement.release(_stmt);
        }
    }

    @Override
    public void deleteOlderThan(final Date time) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteOlderStatement.acquire();
        _stmt.bindLong(1, DateConverter.toTimestamp(time));
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteOlderStatement.release(_stmt);
        }
    }

    @Override
    public void clearErrors() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __clearStatement.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __clearStatement.release(_stmt);
        }
    }
}
