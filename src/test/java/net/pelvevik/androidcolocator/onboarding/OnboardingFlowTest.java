package net.pelvevik.androidcolocator.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.authentication.provider.magiclink.MagicLinkProviderManager;
import com.allevan.android.goevent.goframework.evidon.ConsentProvider;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.ReminderManager;
import com.allevan.android.goevent.goframework.manager.SessionManager;
import com.allevan.android.goevent.goframework.showclix.ShowclixTicketProvider;
import com.allevan.android.goevent.goframework.showclix.api.endpoint.ShowClixMagicLinkEndpoint;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.artist.ArtistListFragment;
import net.pelvevik.androidcolocator.binding.OnboardingBinding2;
import net.pelvevik.androidcolocator.common.ConsentProviderFactory;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.privacy.PrivacyPolicyStore;
import net.pelvevik.androidcolocator.ticket.TicketsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The onboarding of a first start, step by step, then the main screen; the ShowClix e-mail step
 * against the stub server (stubs/server); the magic link that the server mails, which signs in and
 * opens the member's tickets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingFlowTest {

    private static final String EMAIL = "ann@example.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private GoeventApplication app;

    /** Singletons of an earlier test's application go; the project's texts and config are given. */
    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{SessionManager.class, ConsentProvider.class, ReminderManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field provider = ConsentProviderFactory.class.getDeclaredField("instance");
        provider.setAccessible(true);
        provider.set(ShowclixTicketProvider.Companion, null);

        app = (GoeventApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        // 800000 "false": the ShowClix sign-in step is shown; 900011: the form's error.
        database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?), (?, ?)",
                new Object[]{800000, "false", 900011, "Please enter a valid e-mail address."});
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        app.resetApplication();
        ConfigManager2.getInstance(app).load(new JSONObject().put("feature_fav_reminder_default_delay", "30"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("goevent.server");
        DatabaseManager.getInstance(app).getDatabase().execSQL("DELETE FROM TEXTS WHERE foreign_id IN (?, ?)", new Object[]{800000, 900011});
        ConfigManager2.getInstance(app).load(new JSONObject());
    }

    /** The stub server on a folder holding the member and their tickets; the app's hosts point at it. */
    private Path serve() throws Exception {
        Path root = tmp.getRoot().toPath();
        Files.createDirectories(root.resolve("_showclix/members"));
        Files.writeString(root.resolve("_showclix/members/" + EMAIL), "{}");
        Files.createDirectories(root.resolve("_showclix/tickets"));
        Files.writeString(root.resolve("_showclix/tickets/" + EMAIL),
                "{\"tickets\":[{\"event_name\":\"Summerfest Friday\",\"barcode\":\"SF-2022-0042\",\"void\":false}]}");
        // The stub server's class is in the unnamed package.
        server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);
        System.setProperty("goevent.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return root;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Fragment step(OnboardingActivity activity, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
        assertTrue(String.valueOf(step), type.isInstance(step));
        return step;
    }

    private static OnboardingBinding2 page(Fragment step) {
        return DataBindingUtil.findBinding(step.getView().findViewById(R.id.onboarding_buttons_container));
    }

    /** The notification step with its toggle as given, then the consent step accepted. */
    private void passNotificationsAndConsent(OnboardingActivity onboarding, boolean reminders) throws InterruptedException {
        Fragment notifications = step(onboarding, NotificationOnboardingFragment.class);
        ((SwitchCompat) page(notifications).bodyContainer.getChildAt(0)).setChecked(reminders);
        page(notifications).primaryButton.performClick();
        step(onboarding, ConsentOnboardingFragment.class).getView().findViewById(R.id.onboarding_step_positive).performClick();
        await(() -> ConsentProvider.from(app).hasConsent());
    }

    @Test
    public void aFirstStartRunsTheStepsInOrderKeepsEachChoiceThenShowsTheMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> main = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
            assertEquals(OnboardingActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(8002, started.requestCode);

            try (ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class, started.intent).setup()) {
                OnboardingActivity onboarding = controller.get();
                Fragment privacy = step(onboarding, PrivacyOnboardingFragment.class);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                privacy.getView().findViewById(R.id.onboarding_step_positive).performClick();
                assertTrue(PrivacyPolicyStore.hasAccepted(app));

                // The location step asks the system, and the user allows.
                page(step(onboarding, LocationOnboardingFragment.class)).primaryButton.performClick();
                ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
                assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED});

                // Reminders turned off (the project's default is 30 minutes); every partner accepted.
                passNotificationsAndConsent(onboarding, false);
                assertEquals(-1L, ReminderManager.getInstance(app).getReminderTime());
                assertEquals(ConsentProvider.from(app).getVendors(), ConsentProvider.from(app).getAcceptedVendors());

                // The ShowClix sign-in is skipped: the onboarding is done and the main screen opens.
                step(onboarding, ShowClixOnboardingFragment.class).getView().findViewById(R.id.onboarding_step_negative).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(new PreferenceStore("goevent", app).getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false));
                assertTrue(onboarding.isFinishing());
                assertEquals(MainMobileActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
            }
            shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment start = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(start), start instanceof ArtistListFragment);
        }
    }

    @Test
    public void theEmailStepRefusesABadAddressAndHasTheServerMailTheLinkForAMember() throws Exception {
        Path root = serve();
        PrivacyPolicyStore.markAccepted(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup()) {
            OnboardingActivity onboarding = controller.get();
            passNotificationsAndConsent(onboarding, true);
            View positive = step(onboarding, ShowClixOnboardingFragment.class).getView().findViewById(R.id.onboarding_step_positive);
            EditText input = onboarding.findViewById(R.id.emailInput);

            Dialog error = null;
            for (String bad : new String[]{"", "ann@"}) {
                input.setText(bad);
                positive.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Dialog shown = ShadowDialog.getLatestDialog();
                assertNotSame(error, shown);
                assertTrue(shown.isShowing());
                assertEquals("Please enter a valid e-mail address.", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
                shown.dismiss();
                error = shown;
            }

            // A member: the server knows the address, and mails the link once the user asks for it.
            input.setText(EMAIL);
            positive.performClick();
            await(() -> onboarding.findViewById(R.id.emailInputLayout).getVisibility() == View.GONE);
            // While the server refuses to mail the link, the step shows an error, not the check-email screen.
            Path member = root.resolve("_showclix/members/" + EMAIL);
            Files.delete(member);
            positive.performClick();
            Dialog previous = error;
            await(() -> ShadowDialog.getLatestDialog() != previous);
            error = ShadowDialog.getLatestDialog();
            error.dismiss();
            Files.writeString(member, "{}");
            positive.performClick();
            Path mail = root.resolve("_showclix/mail/" + EMAIL);
            await(() -> Files.isDirectory(mail));
            try (Stream<Path> sent = Files.list(mail)) {
                assertTrue(Files.readString(sent.findFirst().get()).contains("/showclix/client-2022/magic-link/login?token="));
            }
            assertEquals(ShadowDialog.getLatestDialog(), error);
        }
    }

    @Test
    public void theMagicLinkSignsInAndOpensTheMembersTicketsWithTheirQrCodes() throws Exception {
        Path root = serve();
        PrivacyPolicyStore.markAccepted(app);
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        MagicLinkProviderManager.getProvider(app).getService().sendMagicLink(EMAIL, ShowClixMagicLinkEndpoint.MagicLinkOrigin.Onboarding);
        String link;
        try (Stream<Path> sent = Files.list(root.resolve("_showclix/mail/" + EMAIL))) {
            Matcher matcher = Pattern.compile("http\\S+").matcher(Files.readString(sent.findFirst().get()));
            assertTrue(matcher.find());
            link = matcher.group();
        }

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, OnboardingActivity.class);
        Intent tickets = null;
        try (ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class, view).setup()) {
            await(() -> SessionManager.getInstance(app).isLoggedIn());
            for (int i = 0; i < 100 && tickets == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(controller.get()).getNextStartedActivity();
                if (started != null && TicketsFragment.class.getName().equals(started.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT))) {
                    tickets = started;
                }
            }
            assertNotNull(tickets);
        }

        try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, tickets).setup()) {
            GOOneFragmentActivity activity = controller.get();
            await(() -> {
                ImageView qr = activity.findViewById(R.id.qrcode_image);
                return qr != null && qr.getDrawable() instanceof BitmapDrawable;
            });
            assertEquals("Summerfest Friday", ((TextView) activity.findViewById(R.id.event_name)).getText().toString());
            assertEquals("SF-2022-0042", ((TextView) activity.findViewById(R.id.qrcode_value)).getText().toString());
            Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
            int[] pixels = new int[code.getWidth() * code.getHeight()];
            code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
            assertEquals("SF-2022-0042", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        }
    }
}
