package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;

/**
 * Intents that open the detail screen of one object of the schedule database.
 */
public class DetailIntentFactory {

    private DetailIntentFactory() {
    }

    public static Intent create(Context context, int objectType, int objectId) {
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", objectId);
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType);
        return ActivityLauncher.intentFor(context, ActivityTypeRegistry.forType(objectType), args);
    }
}
