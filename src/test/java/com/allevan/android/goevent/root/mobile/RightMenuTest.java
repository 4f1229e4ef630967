package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.facebook.FacebookAccountView;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.ReminderManager;
import com.allevan.android.goevent.goframework.manager.SessionManager;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.notification.model.notification.NotificationItem;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.summerfest.R;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.common.ApiUrls;
import net.pelvevik.androidcolocator.common.ConsentProviderFactory;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.detail.NotificationDetailActivity;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;

/**
 * The right menu's jobs, run from the app's start against the stub server (stubs/server), which
 * the setting goevent.stub.server points the app at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RightMenuTest {

    private GoeventApplication app;
    private Path root;
    private HttpServer server;
    private String base;

    private static void dropInstance(Class<?> type, String name) throws Exception {
        Field instance = type.getDeclaredField(name);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        app = (GoeventApplication) RuntimeEnvironment.getApplication();
        root = Files.createTempDirectory("stub-server");
        // The stub server is a program of the default package.
        server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("goevent.stub.server", base);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        // The singletons that an earlier test's application made are dropped.
        dropInstance(ReminderManager.class, "instance");
        dropInstance(SettingsManager.class, "instance");
        dropInstance(SessionManager.class, "instance");
        dropInstance(GOFavoriteManager.class, "instance");
        dropInstance(GCSyncService.class, "httpClient");
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
    }

    @After
    public void tearDown() {
        System.clearProperty("goevent.stub.server");
        server.stop(0);
    }

    /** The server answers this url with this text. */
    private void serve(String url, String body) throws Exception {
        assertTrue(url, url.startsWith(base + "/"));
        String path = url.substring(base.length() + 1);
        Path file = root.resolve(path.endsWith("/") ? path + "index" : path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, body);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void openRightMenu(MainMobileActivity activity) {
        DrawerLayout drawers = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.rightmenu_button).performClick();
        idle(1);
        // The drawer slides as it is drawn; nothing draws here, so its last step is taken.
        drawers.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawers.isDrawerOpen(Gravity.END));
    }

    @Test
    public void theNotificationsPageListsTheServersNotificationsAndOpensOne() throws Exception {
        int language = GOLocaleManager.GOLocaleManagerCompanion.obtain(app).getLanguageIndex();
        serve(ApiUrls.INSTANCE.getHistoryUrl(), "{\"items\":[{\"id\":101,\"timestamp\":1780000000},{\"id\":102,\"timestamp\":1780003600}]}");
        serve(String.format(Locale.ROOT, ApiUrls.INSTANCE.getAlertUrl(), "101", language, "YOUR_API_KEY"),
                "[{\"deliveryUid\":\"101\",\"title\":\"Doors open at 6pm\",\"date\":\"2026-06-28 18:00:00\",\"body\":\"Gates A and B open at 6pm.\"}]");
        serve(String.format(Locale.ROOT, ApiUrls.INSTANCE.getAlertUrl(), "102", language, "YOUR_API_KEY"),
                "[{\"deliveryUid\":\"102\",\"title\":\"Stage times are out\",\"date\":\"2026-06-28 19:00:00\",\"buttonUrl\":\"https://summerfest.example/times\"}]");
        // The manager fetches the history as it is made, as at the app's start.
        Field notifications = ConsentProviderFactory.class.getDeclaredField("instance");
        notifications.setAccessible(true);
        notifications.set(GONotificationManager.Companion, null);
        app.registerActivityLifecycleCallbacks(GONotificationManager.Companion.from(app));
        app.resetApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            idle(5);
            MainMobileActivity activity = controller.get();
            openRightMenu(activity);
            ViewGroup tabs = activity.findViewById(R.id.tabbar);
            tabs.getChildAt(1).performClick();
            idle(1);

            ListView list = activity.findViewById(R.id.notifications_list);
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, list.getAdapter().getCount());
            int doors = -1;
            for (int i = 0; i < 2; i++) {
                if ("Doors open at 6pm".equals(((NotificationItem) list.getAdapter().getItem(i)).getTitle())) {
                    doors = i;
                }
            }
            assertTrue(doors >= 0);

            // A tap opens the notification's page with its body.
            list.performItemClick(list.getAdapter().getView(doors, null, list), doors, list.getAdapter().getItemId(doors));
            idle(1);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(NotificationDetailActivity.class.getName(), opened.getComponent().getClassName());
            try (ActivityController<NotificationDetailActivity> detail = Robolectric.buildActivity(NotificationDetailActivity.class, opened).setup()) {
                assertEquals("Gates A and B open at 6pm.", ((TextView) detail.get().findViewById(R.id.notification_detail_body)).getText().toString());
            }
        }
    }

    @Test
    public void theAccountViewAndTheSettingsOpenFromTheRightMenu() throws Exception {
        app.resetApplication();
        ReminderManager.getInstance(app).setReminderTime(30);

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            idle(5);
            MainMobileActivity activity = controller.get();
            openRightMenu(activity);

            // The account view heads the right menu.
            ViewGroup topBar = activity.findViewById(R.id.top_bar_layout);
            assertTrue(String.valueOf(topBar.getChildAt(0)), topBar.getChildAt(0) instanceof FacebookAccountView);
            assertTrue(topBar.getChildAt(0).isShown());

            // The settings button opens the settings, whose switch turns the reminders off.
            activity.findViewById(R.id.settings).performClick();
            idle(1);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
            try (ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup()) {
                SwitchCompat reminders = settings.get().findViewById(R.id.settings_reminders);
                assertTrue(reminders.isChecked());
                reminders.performClick();
                assertFalse(SettingsManager.getInstance(app).areAlertsEnabled());
            }
        }
    }
}
