package com.welredor.android.common.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelvevik.androidcolocator.dao2.EventDao;
import net.pelvevik.androidcolocator.database.ErrorDao;
import net.pelvevik.androidcolocator.database.ErrorDaoImpl;
import net.pelvevik.androidcolocator.dao2.EventDaoImpl;
import net.pelvevik.androidcolocator.alias.AliasDao;
import net.pelvevik.androidcolocator.alias.AliasDaoImpl;
import net.pelvevik.androidcolocator.dao.BaseMetricDao;
import net.pelvevik.androidcolocator.dao.MetricDao;
import net.pelvevik.androidcolocator.dao.UsageStore;
import net.pelvevik.androidcolocator.dao.UsageStoreImpl;

/**
 * Written by hand in the shape Room's compiler generates for WelredorDb.
 */
public final class WelredorDb_Impl extends WelredorDb {
    private static final String CREATE_EVENTS = "CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `name` TEXT NOT NULL, `time` INTEGER NOT NULL, `sessionId` TEXT, `visitId` TEXT, `segments` TEXT NOT NULL, `properties` TEXT NOT NULL, `welredorId` TEXT)";
    private static final String CREATE_ERRORS = "CREATE TABLE IF NOT EXISTS `errors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `published` INTEGER NOT NULL, `userId` TEXT NOT NULL, `sdkInfo` TEXT NOT NULL, `appInfo` TEXT NOT NULL, `script` TEXT NOT NULL, `message` TEXT NOT NULL, `stackTrace` TEXT, `platform` TEXT NOT NULL, `userAgent` TEXT NOT NULL)";
    private static final String CREATE_ALIASES = "CREATE TABLE IF NOT EXISTS `aliases` (`tag` TEXT NOT NULL, `identity` TEXT NOT NULL, `properties` TEXT NOT NULL, `welredorId` TEXT NOT NULL, `staleProperties` INTEGER NOT NULL, PRIMARY KEY(`tag`))";
    private static final String CREATE_TPD_USAGE = "CREATE TABLE IF NOT EXISTS `tpd_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `time` INTEGER NOT NULL, `tpdSegments` TEXT NOT NULL)";
    private static final String CREATE_METRICS = "CREATE TABLE IF NOT EXISTS `metrics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` REAL NOT NULL, `time` INTEGER NOT NULL, `contextId` INTEGER NOT NULL, `dimensions` TEXT NOT NULL)";
    private static final String CREATE_METRIC_CONTEXTS = "CREATE TABLE IF NOT EXISTS `metric_contexts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventCount` INTEGER NOT NULL, `segmentCount` INTEGER NOT NULL, `referrer` TEXT)";
    private static final String IDENTITY_HASH = "4d8a61f0c37e92b5a1f6e08d2c79b3a4";

    private volatile EventDao _eventDao;
    private volatile ErrorDao _errorDao;
    private volatile AliasDao _aliasDao;
    private volatile UsageStore _usageStore;
    private volatile BaseMetricDao _metricDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL(CREATE_EVENTS);
                db.execSQL(CREATE_ERRORS);
                db.execSQL(CREATE_ALIASES);
                db.execSQL(CREATE_TPD_USAGE);
                db.execSQL(CREATE_METRICS);
                db.execSQL(CREATE_METRIC_CONTEXTS);
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `events`");
                db.execSQL("DROP TABLE IF EXISTS `errors`");
                db.execSQL("DROP TABLE IF EXISTS `aliases`");
                db.execSQL("DROP TABLE IF EXISTS `tpd_usage`");
                db.execSQL("DROP TABLE IF EXISTS `metrics`");
                db.execSQL("DROP TABLE IF EXISTS `metric_contexts`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                final TableInfo _existing = TableInfo.read(db, "events");
                if (!_existing.columns.keySet().equals(new HashSet<>(java.util.Arrays.asList("id", "userId", "name", "time",
                        "sessionId", "visitId", "segments", "properties", "welredorId")))) {
                    return new RoomOpenHelper.ValidationResult(false, "events(CachedEvent).\n Found:\n" + _existing);
                }
                final TableInfo _errors = TableInfo.read(db, "errors");
                if (!_errors.columns.keySet().equals(new HashSet<>(java.util.Arrays.asList("id", "time", "published", "userId",
                        "sdkInfo", "appInfo", "script", "message", "stackTrace", "platform", "userAgent")))) {
                    return new RoomOpenHelper.ValidationResult(false, "errors(ErrorReport).\n Found:\n" + _errors);
                }
                final TableInfo _aliases = TableInfo.read(db, "aliases");
                if (!_aliases.columns.keySet().equals(new HashSet<>(java.util.Arrays.asList("tag", "identity", "properties",
                        "welredorId", "staleProperties")))) {
                    return new RoomOpenHelper.ValidationResult(false, "aliases(AliasEntity).\n Found:\n" + _aliases);
                }
                final TableInfo _usage = TableInfo.read(db, "tpd_usage");
                if (!_usage.columns.keySet().equals(new HashSet<>(java.util.Arrays.asList("id", "userId", "time", "tpdSegments")))) {
                    return new RoomOpenHelper.ValidationResult(false, "tpd_usage(UsageRequest).\n Found:\n" + _usage);
                }
                final TableInfo _metrics = TableInfo.read(db, "metrics");
                if (!_metrics.columns.keySet().equals(new HashSet<>(java.util.Arrays.asList("id", "name", "value", "time",
                        "contextId", "dimensions")))) {
                    return new RoomOpenHelper.ValidationResult(false, "metrics(Metric).\n Found:\n" + _metrics);
                }
                final TableInfo _contexts = TableInfo.read(db, "metric_contexts");
                if (!_contexts.columns.keySet().equals(new HashSet<>(java.util.Arrays.asList("id", "eventCount", "segmentCount",
                        "referrer")))) {
                    return new RoomOpenHelper.ValidationResult(false, "metric_contexts(MetricContextEntity).\n Found:\n" + _contexts);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "events", "errors", "aliases", "tpd_usage", "metrics", "metric_contexts");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `events`");
            _db.execSQL("DELETE FROM `errors`");
            _db.execSQL("DELETE FROM `aliases`");
            _db.execSQL("DELETE FROM `tpd_usage`");
            _db.execSQL("DELETE FROM `metrics`");
            _db.execSQL("DELETE FROM `metric_contexts`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(EventDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ErrorDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(AliasDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(UsageStore.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BaseMetricDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public EventDao eventDao() {
        if (_eventDao != null) {
            return _eventDao;
        }
        synchronized (this) {
            if (_eventDao == null) {
                _eventDao = new EventDaoImpl(this);
            }
            return _eventDao;
        }
    }

    @Override
    public ErrorDao errorDao() {
        if (_errorDao != null) {
            return _errorDao;
        }
        synchronized (this) {
            if (_errorDao == null) {
                _errorDao = new ErrorDaoImpl(this);
            }
            return _errorDao;
        }
    }

    @Override
    public AliasDao aliasDao() {
        if (_aliasDao != null) {
            return _aliasDao;
        }
        synchronized (this) {
            if (_aliasDao == null) {
                _aliasDao = new AliasDaoImpl(this);
            }
            return _aliasDao;
        }
    }

    @Override
    public UsageStore thirdPartyDataDao() {
        if (_usageStore != null) {
            return _usageStore;
        }
        synchronized (this) {
            if (_usageStore == null) {
                _usageStore = new UsageStoreImpl(this);
            }
            return _usageStore;
        }
    }

    @Override
    public BaseMetricDao metricDao() {
        if (_metricDao != null) {
            return _metricDao;
        }
        synchronized (this) {
            if (_metricDao == null) {
                _metricDao = new MetricDao(this);
            }
            return _metricDao;
        }
    }
}
