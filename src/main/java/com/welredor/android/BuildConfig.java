package com.welredor.android;

/**
 * The SDK's build settings, in the form the Android build generates.
 */
public final class BuildConfig {
    // Metrics are sent with their attributes
    public static final boolean ENABLE_METRIC_DATETIME = true;
}
