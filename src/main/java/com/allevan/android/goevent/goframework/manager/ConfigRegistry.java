package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The screens that follow the project's config. The main screen joins when it starts and again
 * after an update has finished; the registry holds them weakly so that none outlives its activity.
 */
public class ConfigRegistry {

    private static final Set<Object> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    private static final ConfigRegistry instance = new ConfigRegistry();

    public static ConfigRegistry from(Context context) {
        return instance;
    }

    public synchronized void addListener(Object listener) {
        listeners.add(listener);
    }
}
