package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

/**
 * The state of the project's content (the "update" service): the version of its databases, and
 * whether the project changed since its databases were opened.
 */
public class ProjectStateManager implements GOManager {

    private static ProjectStateManager instance = null;

    private final Context context;
    private final PreferenceStore preferences;
    private boolean projectChanged = false;

    private ProjectStateManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = new PreferenceStore("goevent", this.context);
    }

    public static synchronized ProjectStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectStateManager(context);
        }
        return instance;
    }

    public int getDatabaseVersion() {
        return preferences.getInt(PreferenceKeys.projectStateKey(), GOUpdateService.NO_DATABASE_VERSION);
    }

    public void setDatabaseVersion(int version) {
        preferences.edit().putInt(PreferenceKeys.projectStateKey(), version).apply();
    }

    public void setProjectChanged(boolean changed) {
        projectChanged = changed;
    }

    /**
     * After a project change the databases are opened again, under the new project's names.
     */
    public void refreshState() {
        if (projectChanged) {
            projectChanged = false;
            DatabaseManager.getInstance(context).reset();
        }
    }
}
