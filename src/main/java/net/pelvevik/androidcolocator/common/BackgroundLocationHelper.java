package net.pelvevik.androidcolocator.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevan.android.goevent.goframework.manager.ConfigManager;

import net.pelvevik.androidcolocator.preferences.PreferenceStore;

/**
 * Asks once, after the onboarding, for the location permissions that the fan journey needs in
 * the background: the foreground one first, then the background one.
 */
public class BackgroundLocationHelper {

    private static final int REQUEST_CODE = 7768;

    private final Activity activity;
    private final PreferenceStore preferences;

    public BackgroundLocationHelper(Activity activity) {
        this.activity = activity;
        this.preferences = new PreferenceStore("goevent", activity);
    }

    /** The fan journey (config 600108) is what follows the user in the background. */
    public boolean isNeeded() {
        return Boolean.parseBoolean(ConfigManager.getInstance(activity).getString(600108));
    }

    public boolean wasAsked() {
        return preferences.getBoolean(PreferenceKeys.bgLocationPerformedKey(), false);
    }

    public boolean hasForegroundPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestForegroundPermission() {
        request(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestBackgroundPermission() {
        request(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private void request(String permission) {
        preferences.putBoolean(PreferenceKeys.bgLocationPerformedKey(), true);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }
}
