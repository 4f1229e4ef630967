package net.pelvevik.androidcolocator.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;

import net.pelvevik.androidcolocator.metrics.ViewMetric;

import java.util.List;

/**
 * Lets the user pick the app that shares an intent's content; the pick is tracked with the share
 * event type and the screen that shared.
 */
public class ShareDialog {

    private final Context context;
    private final Intent intent;
    private final String eventType;
    private final String screenName;

    public ShareDialog(Context context, Intent intent, String eventType, String screenName) {
        this.context = context;
        this.intent = intent;
        this.eventType = eventType;
        this.screenName = screenName;
    }

    public AlertDialog createDialog(Activity activity) {
        PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> targets = packageManager.queryIntentActivities(intent, 0);
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            labels[i] = targets.get(i).loadLabel(packageManager);
        }
        return new AlertDialog.Builder(activity)
                .setTitle(ConfigManager.getInstance(context).getString(114))
                .setItems(labels, (dialog, which) -> {
                    ResolveInfo target = targets.get(which);
                    Intent shareIntent = new Intent(intent).setComponent(
                            new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                    GOAnalyticsManager.Companion.from(context).track(
                            ViewMetric.Share.event(eventType, target.activityInfo.packageName, screenName));
                    activity.startActivity(shareIntent);
                })
                .create();
    }
}
