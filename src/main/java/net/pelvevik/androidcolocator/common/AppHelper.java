package net.pelvevik.androidcolocator.common;

import java.util.Locale;

/**
 * Static helpers for database naming and build checks.
 */
public class AppHelper {

    /**
     * Get the name of the database to use.
     * @param dbType Database type.
     * @return a String name for the database to be used.
     */
    public static final String getDatabaseName(final String dbType, final int dbVersion, final int buildNumber){
        // Locale.US keeps the digits ASCII; for example ("data", 3, 120) gives
        // "goevent_data_3_120.db".
        return String.format(Locale.US, "goevent_%s_%d_%d.db", dbType, dbVersion, buildNumber);
    }

    public static Boolean isScreengrabTest() {
        // Detects a test build by whether that test class is on the classpath.
        Boolean result = false;
        try {
            Class.forName("com.allevan.android.goevent.tests.ScreengrabTest");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    public static boolean isFeatureAvailable() {
        return true;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

}
