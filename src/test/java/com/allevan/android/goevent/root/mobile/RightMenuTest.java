package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.facebook.FacebookAccountView;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.ReminderManager;
import com.allevan.android.goevent.goframework.manager.SessionManager;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.notification.model.notification.NotificationItem;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.summerfest.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.common.ApiUrls;
import net.pelvevik.androidcolocator.common.ConsentProviderFactory;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.detail.NotificationDetailActivity;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.weezevent.Weezevent;
import net.pelvevik.androidcolocator.weezevent.WeezeventLoginFragment;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The right menu's jobs, run from the app's start against the stub server (stubs/server), which
 * the setting goevent.server points the app at.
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
        System.setProperty("goevent.server", base);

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
    public void tearDown() throws Exception {
        // A Facebook session that a test gave goes with it.
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
            Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        }
        System.clearProperty("goevent.server");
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
    @Config(qualifiers = "xhdpi")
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
            // The tabs' text has the size of its dimension, on this screen of density 2 too.
            TextView favouritesTab = (TextView) ((ViewGroup) activity.findViewById(R.id.tabbar)).getChildAt(0);
            assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.text_small_alt), favouritesTab.getTextSize(), 0.5f);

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

    /** Runs the favourites syncs that the app started, as the system would, one intent at a time. */
    private void runStartedSyncs() throws Exception {
        Method handle = FavoritesSyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() == null || !FavoritesSyncService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            handle.invoke(Robolectric.buildService(FavoritesSyncService.class, started).create().get(), started);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> favouritesPageTexts(MainMobileActivity activity) {
        List<String> texts = new ArrayList<>();
        ListView list = activity.findViewById(R.id.fav_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup) {
                collectTexts((ViewGroup) list.getChildAt(i), texts);
            }
        }
        return texts;
    }

    @Test
    public void favouritesSyncToTheServerAndComeBackOnANewInstall() throws Exception {
        serve(ApiUrls.INSTANCE.getUserUrl(), "{\"upid\":4411,\"share_favorites\":\"1\"}");
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        // The user's Facebook session, as the Facebook SDK keeps it once logged in.
        FacebookSdk.setApplicationId("1234");
        FacebookSdk.sdkInitialize(app);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234", "fb-user", null, null, null, null, null, null, null));
        app.resetApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            idle(5);
            // Signing in (the favourites page's sync button) syncs the account, then a new favourite.
            SessionManager.getInstance(app).login(controller.get());
            runStartedSyncs();
            assertEquals(4411, SessionManager.getInstance(app).getUserId());
            GOFavoriteManager.Companion.getInstance(app).edit().add("The Lanterns", 2, 7).commit();
            runStartedSyncs();
            assertFalse(SessionManager.getInstance(app).isSyncDue());
        }

        // A new install: the device forgets the session and the favourites, the server keeps them.
        new PreferenceStore("session", app).edit().clear().commit();
        new PreferenceStore(PreferenceKeys.favoritesKey(), app).edit().clear().commit();
        new PreferenceStore("goevent", app).edit().remove(PreferenceKeys.gcUserIdKey()).commit();
        dropInstance(SessionManager.class, "instance");
        dropInstance(GOFavoriteManager.class, "instance");
        assertTrue(GOFavoriteManager.Companion.getInstance(app).getArtists().isEmpty());

        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            idle(5);
            MainMobileActivity activity = controller.get();
            SessionManager.getInstance(app).login(activity);
            runStartedSyncs();
            assertTrue(GOFavoriteManager.Companion.getInstance(app).isArtistFavorite(7));
            openRightMenu(activity);
            idle(1);
            assertTrue(favouritesPageTexts(activity).toString(), favouritesPageTexts(activity).contains("The Lanterns"));
        }
    }

    @Test
    public void theCashlessAreaSignsInAndShowsTheBalance() throws Exception {
        serve(base + "/services/MYACCOUNT/getAuthToken", "{\"key\":\"token-7\"}");
        serve(base + "/services/MYACCOUNT/getUserDetails", "{\"balances\":{\"1\":1250,\"2\":\"150\"}}");
        dropInstance(Weezevent.class, "instance");
        app.resetApplication();
        String loginUrl = base + "/widget/login";
        ConfigManager2.getInstance(app).load(new JSONObject().put("weezevent_enabled", true).put("weezevent_system_id", "demo")
                .put("weezevent_app_key", "key-1").put("weezevent_login_url", loginUrl));

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            idle(5);
            MainMobileActivity activity = controller.get();
            openRightMenu(activity);
            activity.findViewById(R.id.weezevent_footer).performClick();
            idle(1);
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(WeezeventLoginFragment.class.getName(), login.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT));

            // The login page leaves its session in a cookie; closing it hands the session over.
            CookieManager.getInstance().setCookie(loginUrl, "session%2Bdemo=session-41");
            Robolectric.buildActivity(GOBlurModalActivity.class, login).setup().pause().stop().destroy();
            TextView balance = activity.findViewById(R.id.weezevent_text);
            for (int i = 0; i < 50 && !balance.getText().toString().startsWith("14.00"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("14.00 €", balance.getText().toString());
        }
    }
}
