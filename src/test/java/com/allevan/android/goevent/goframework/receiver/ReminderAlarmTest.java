package com.allevan.android.goevent.goframework.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.ReminderManager;
import com.allevan.android.goevent.goframework.manager.SessionManager;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import net.pelvevik.androidcolocator.common.ConsentProviderFactory;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** Favouriting a show with alerts on sets its reminder alarm, and the alarm's broadcast posts the reminder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderAlarmTest {

    private static void dropInstance(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aFavouriteShowIsRemindedByItsAlarm() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        // The singletons that an earlier test's application made are dropped.
        dropInstance(ReminderManager.class);
        dropInstance(SettingsManager.class);
        dropInstance(SessionManager.class);
        dropInstance(GOFavoriteManager.class);
        Field notifications = ConsentProviderFactory.class.getDeclaredField("instance");
        notifications.setAccessible(true);
        notifications.set(GONotificationManager.Companion, null);
        app.registerActivityLifecycleCallbacks(GONotificationManager.Companion.from(app));

        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        database.execSQL("INSERT OR REPLACE INTO Venues (_id, title) VALUES (?, ?)", new Object[]{3, "Main Stage"});
        database.execSQL("INSERT OR REPLACE INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{21, 2, 7, 3, "2030-07-05", "2030-07-05", "20:30:00"});
        app.resetApplication();
        // Alerts on: 30 minutes before the show.
        ReminderManager.getInstance(app).setReminderTime(30);

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            GOFavoriteManager.Companion.getInstance(app).edit().add("The Lanterns", 1, 21).commit();

            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
            assertNotNull(alarm);
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2030-07-05 20:30:00").getTime();
            assertEquals(start - 30 * 60000L, alarm.triggerAtTime);

            // The app goes to the background; the alarm's broadcast reaches the receiver it names,
            // which the manifest declares.
            controller.pause().stop();
            assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            ComponentName receiver = broadcast.getComponent();
            assertEquals(AlertReceiver.class.getName(), receiver.getClassName());
            assertNotNull(app.getPackageManager().getReceiverInfo(receiver, 0));
            ((BroadcastReceiver) Class.forName(receiver.getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
            shadowOf(Looper.getMainLooper()).idle();

            NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals("The Lanterns · 20:30 · Main Stage", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
    }
}
