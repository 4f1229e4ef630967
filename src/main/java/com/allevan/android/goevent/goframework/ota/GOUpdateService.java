package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.ProjectStateManager;

/**
 * Records which databases the project has: the bundled ones once installed, none once deleted.
 */
public class GOUpdateService {

    /** The recorded version when no database is installed. */
    public static final int NO_DATABASE_VERSION = -1;

    /** The version of the databases bundled in the assets (schedule_<language>.sqlite), and of the bundled resources. */
    public static final int ASSET_DATABASE_VERSION = 55;

    public static void onAssetDatabasesInstalled(Context context) {
        ProjectStateManager.getInstance(context).setDatabaseVersion(ASSET_DATABASE_VERSION);
    }

    public static void onDatabasesDeleted(Context context) {
        ProjectStateManager.getInstance(context).setDatabaseVersion(NO_DATABASE_VERSION);
    }
}
