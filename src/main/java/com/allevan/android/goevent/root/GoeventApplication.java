package com.allevan.android.goevent.root;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.evidon.GOCrashTracker;
import com.allevan.android.goevent.goframework.manager.AdManager;
import com.allevan.android.goevent.goframework.manager.AudioService;
import com.allevan.android.goevent.goframework.manager.CacheFlushable;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.manager.ProjectStateManager;
import com.allevan.android.goevent.goframework.manager.SessionManager;
import com.allevan.android.goevent.goframework.manager.TagManager;
import com.allevan.android.goevent.goframework.ota.OtaJob;
import com.allevan.android.goevent.modules.multiproject.MultiProjectResourceOta;
import com.allevan.android.goevent.modules.multiproject.MultiProjectScheduleOta;
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.telrenia.GOPTManager;

import net.pelvevik.androidcolocator.common.ApiUrls;
import net.pelvevik.androidcolocator.database.DatabaseManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The application: its start-up work, its reset, and the services that it hands out by name
 * ("audio", "account", "location", "update").
 */
public class GoeventApplication extends Application {

    private final Map<String, GOManager> services = new HashMap<>();

    /** The content update's thread: one run after the other. */
    private final ExecutorService updates = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "content-update");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void onCreate() {
        super.onCreate();
        GOCrashTracker.Companion.from(this).start();
        MultiProjectManager.restoreSelection(this);
        loadContent();
        registerActivityLifecycleCallbacks(GONotificationManager.Companion.from(this));
        GOAnalyticsManager.Companion.from(this);
        GOPTManager.Companion.getOrCreate(this);
        ProjectLoadRegistry.INSTANCE.setLoaded(this, true);
        startContentUpdate();
    }

    /**
     * Checks the content server for a newer version of the schedule and the resources and installs
     * it; the OTA broadcast tells the screens.
     */
    public Future<OtaJob.Result> startContentUpdate() {
        String project = MultiProjectManager.getGomanagerProject();
        return updates.submit(new OtaJob(this, Arrays.asList(
                new MultiProjectScheduleOta(this, ApiUrls.getVersionUrl(), ApiUrls.getScheduleUrl(), "ota_schedule_" + project),
                new MultiProjectResourceOta(this, ApiUrls.getVersionUrl(), ApiUrls.getDataZipUrl(), "ota_resources_" + project))));
    }

    /** The texts, config and tags of the current project and language, from its schedule database. */
    private void loadContent() {
        SQLiteDatabase database = DatabaseManager.getInstance(this).getDatabase();
        ConfigManager.getInstance(this).load(database);
        TagManager.getInstance(this).load(database);
    }

    public Class<?> homeActivityClass() {
        return MainMobileActivity.class;
    }

    /** The service of that name; "audio" and "account" are always there. */
    public synchronized Object getGoeventService(String name) {
        GOManager service = services.get(name);
        if (service == null) {
            switch (name) {
                case "audio":
                    service = new AudioService(this);
                    break;
                case "account":
                    service = SessionManager.getInstance(this);
                    break;
                case "location":
                    service = LocationTracker.getInstance(this);
                    break;
                case "update":
                    service = ProjectStateManager.getInstance(this);
                    break;
                default:
                    return null;
            }
            services.put(name, service);
        }
        return service;
    }

    /** Drops every cached state of the project, after its database was replaced, and loads it again. */
    public void resetApplication() {
        CacheFlushable[] caches = {
                GOImageManager.Companion.getInstance(this),
                GOFavoriteManager.Companion.getInstance(this),
                GOLocaleManager.GOLocaleManagerCompanion.obtain(this),
                GONotificationManager.Companion.from(this),
                LocationTracker.getInstance(this),
                AdManager.AdManagerCompanion.obtain(this),
                ConfigManager.getInstance(this)
        };
        for (CacheFlushable cache : caches) {
            cache.flush(this);
        }
        loadContent();
    }

    /** The language changed: the texts of the new language replace the old ones, and screens reload. */
    public void onLanguageChanged() {
        loadContent();
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_CHANGED"));
    }
}
