package com.allevan.android.goevent.modules.videoatlaunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.ConfigManager2;

/**
 * Opens the project's teaser video (config "teaser_url") in the device's video player.
 */
public class TeaserLauncher {

    /** Null when the project has no teaser. */
    public static Intent createIntent(Context context) {
        String url = ConfigManager2.getInstance(context).getString("teaser_url");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
    }
}
