package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;

import java.util.Objects;

/**
 * Bundle helpers.
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    /** Two bundles are equal when they hold the same keys with equal values; null equals null only. */
    public static boolean areEqual(Bundle first, Bundle second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (!first.keySet().equals(second.keySet())) {
            return false;
        }
        for (String key : first.keySet()) {
            if (!Objects.equals(first.get(key), second.get(key))) {
                return false;
            }
        }
        return true;
    }
}
