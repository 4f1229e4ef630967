package net.pelvevik.androidcolocator.alias;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import net.pelvevik.androidcolocator.alias2.AliasEntity;
import net.pelvevik.androidcolocator.converter.JsonMapConverter;
import net.pelvevik.androidcolocator.dbutil.RoomFlowables;

/**
 * Written by hand in the shape Room's compiler generates for AliasDao.
 */
public final class AliasDaoImpl implements AliasDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<AliasEntity> __insertAdapter;
    private final EntityDeletionOrUpdateAdapter<AliasEntity> __updateAdapter;
    private final SharedSQLiteStatement __updatePropertiesStatement;
    private final SharedSQLiteStatement __deleteStatement;

    public AliasDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertAdapter = new EntityInsertionAdapter<AliasEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `aliases` (`tag`,`identity`,`properties`,`welredorId`,`staleProperties`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AliasEntity value) {
                bindAlias(statement, value);
            }
        };
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<AliasEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `aliases` SET `tag` = ?,`identity` = ?,`properties` = ?,`welredorId` = ?,`staleProperties` = ? WHERE `tag` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AliasEntity value) {
                bindAlias(statement, value);
                statement.bindString(6, value.getTag());
            }
        };
        this.__updatePropertiesStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE aliases SET properties = ?, staleProperties = 1 WHERE tag = ?";
            }
        };
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM aliases WHERE tag = ?";
            }
        };
    }

    private static void bindAlias(SupportSQLiteStatement statement, AliasEntity value) {
        statement.bindString(1, value.getTag());
        statement.bindString(2, value.getIdentity());
        statement.bindString(3, JsonMapConverter.toJson(value.getProperties()));
        statement.bindString(4, value.getWelredorId());
        statement.bindLong(5, value.getStaleProperties() ? 1 : 0);
    }

    @Override
    public Flowable<List<AliasEntity>> aliases() {
        return query("SELECT * FROM aliases");
    }

    @Override
    public Flowable<List<AliasEntity>> unsentAliases() {
        return query("SELECT * FROM aliases WHERE welredorId = 'UNPUBLISHED'");
    }

    @Override
    public Flowable<List<AliasEntity>> stalePropertyAliases() {
        // Properties go to the user the alias was published under, so unpublished aliases wait.
        return query("SELECT * FROM aliases WHERE staleProperties = 1 AND welredorId != 'UNPUBLISHED'");
    }

    private Flowable<List<AliasEntity>> query(final String sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        return RoomFlowables.createFlowable(__db, false, new String[]{"aliases"}, new Callable<List<AliasEntity>>() {
            @Override
            public List<AliasEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _tag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
                    final int _identity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
                    final int _properties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
                    final int _welredorId = CursorUtil.getColumnIndexOrThrow(_cursor, "welredorId");
                    final int _stale = CursorUtil.getColumnIndexOrThrow(_cursor, "staleProperties");
                    final List<AliasEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Map<String, Object> _props = JsonMapConverter.fromJson(_cursor.getString(_properties));
                        _result.add(new AliasEntity(_cursor.getString(_tag), _cursor.getString(_identity), _props,
                                _cursor.getString(_welredorId), _cursor.getInt(_stale) != 0));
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
    public List<Long> insert(final AliasEntity... aliases) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final List<Long> _result = __insertAdapter.insertAndReturnIdsList(aliases);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateAliases(final AliasEntity... aliases) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final int _total = __updateAdapter.handleMultiple(aliases);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final String tag, final Map<String, ?> properties) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __updatePropertiesStatement.acquire();
        _stmt.bindString(1, JsonMapConverter.toJson(properties));
        _stmt.bindString(2, tag);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __updatePropertiesStatement.release(_stmt);
        }
    }

    @Override
    public int delete(final String tag) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        _stmt.bindString(1, tag);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __deleteStatement.release(_stmt);
        }
    }
}
