package com.allevan.android.goevent.modules.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.sun.net.httpserver.HttpServer;

import com.allevan.android.goevent.modules.ordering.model.Money;
import com.allevan.android.goevent.modules.ordering.model.Order;
import com.allevan.android.goevent.modules.ordering.model.OrderItem;

import net.pelvevik.androidcolocator.binding.OrderBaseBinding;
import net.pelvevik.androidcolocator.binding.ToggleBinding;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.payment.PaymentActivity;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The ordering on the main screen, against the stub server (stubs/server) serving a vendor list
 * that a user gives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderingTest {

    private static final String VENDORS = "{\"v1\":{\"id\":\"v1\",\"name\":\"Taco Truck\",\"description\":\"Tacos by the lake\","
            + "\"items\":{\"i1\":{\"id\":\"i1\",\"name\":\"Taco\",\"description\":\"Corn tortilla\",\"price\":{\"amount\":4.5},"
            + "\"variations\":{\"f\":{\"id\":\"f\",\"name\":\"Filling\",\"required\":true,\"multiple\":false,\"choices\":["
            + "{\"id\":\"beef\",\"name\":\"Beef\"},{\"id\":\"beans\",\"name\":\"Beans\",\"price\":{\"amount\":0.5}}]}}},"
            + "\"i2\":{\"id\":\"i2\",\"name\":\"Lemonade\",\"description\":\"Fresh\",\"price\":{\"amount\":3.0},\"variations\":{}}}},"
            + "\"v2\":{\"id\":\"v2\",\"name\":\"Burger Barn\",\"description\":\"Burgers\",\"items\":{}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Path vendors = folder.getRoot().toPath().resolve("ordering/client-2022/vendors/index");
        Files.createDirectories(vendors.getParent());
        Files.writeString(vendors, VENDORS);
        // The stub server is in the unnamed package, which a named one can't import.
        server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class)
                .invoke(null, folder.getRoot().toPath(), 0);
        System.setProperty("goevent.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Ordering.INSTANCE.reset();
        PaymentActivity.setPaid(false);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("goevent.server");
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts;
    }

    private static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the view that takes the tap for this text: the text or the row around it. */
    private static void tap(View root, String text) {
        View view = withText(root, text);
        assertTrue(text + " not in " + texts(root, new ArrayList<>()), view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main thread run until the condition holds: answers of the server come back on it. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Fragment shown(MainMobileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Starts the app as a returning user who has seen the ordering's landing page. */
    private static ActivityController<MainMobileActivity> start() {
        return start(true);
    }

    private static ActivityController<MainMobileActivity> start(boolean landingShown) {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        PreferenceStore preferences = new PreferenceStore("goevent", app);
        preferences.putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        preferences.putBoolean(PreferenceKeys.orderingLandingShownKey(), landingShown);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        String[][] texts = {{"250010", "Start ordering"}, {"125", "OK"}, {"250011", "Vendors"}, {"250012", "Orders"}, {"250015", "Add to order"}, {"250016", "View cart"},
                {"250029", "Pay"}, {"250040", "My orders"}, {"250060", "0.1,0.15,0.2,0"}, {"250061", "Tip"}, {"250062", "Other"}};
        for (String[] text : texts) {
            database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)", text);
        }
        app.resetApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    /** Opens the ordering on top of the start feature and waits for the vendor list's answer. */
    private static View openOrdering(MainMobileActivity activity) throws InterruptedException {
        activity.pushFragment((GOBaseFragment) shown(activity), OrderingLandingFragment.class, null);
        idle();
        return vendors(shown(activity).getView());
    }

    private static View vendors(View root) throws InterruptedException {
        waitFor(() -> withText(root, "Taco Truck") != null || find(root, v -> v.getId() == R.id.stateful_view) != null);
        return root;
    }

    @Test
    public void theVendorListShowsTheServersVendors() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start(false)) {
            MainMobileActivity activity = controller.get();
            // The landing page first, until its dialog is confirmed.
            activity.pushFragment((GOBaseFragment) shown(activity), OrderingLandingFragment.class, null);
            idle();
            tap(shown(activity).getView(), "Start ordering");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            View root = vendors(shown(activity).getView());
            assertTrue(shown(activity) instanceof OrderingLandingFragment);
            List<String> texts = texts(root, new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("Taco Truck") && texts.contains("Burger Barn"));
            assertEquals(View.GONE, root.findViewById(R.id.stateful_view).getVisibility());
        }
    }

    @Test
    public void aShimmerWhileLoadingThenTheNoConnectionViewWhenTheServerGoesDown() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ActivityController<MainMobileActivity> controller = start()) {
            // A server that takes the call and never answers, until it goes down.
            System.setProperty("goevent.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            MainMobileActivity activity = controller.get();
            activity.pushFragment((GOBaseFragment) shown(activity), OrderingLandingFragment.class, null);
            idle();
            // Loading: the shimmer placeholder stands in for the list.
            View root = shown(activity).getView();
            View shimmer = root.findViewById(R.id.shimmer_view_container);
            assertEquals(View.GONE, root.findViewById(R.id.stateful_view).getVisibility());
            assertEquals(View.VISIBLE, shimmer.getVisibility());

            silent.close();
            waitFor(() -> root.findViewById(R.id.stateful_view).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, root.findViewById(R.id.stateful_view).getVisibility());
            assertEquals(View.GONE, shimmer.getVisibility());
            assertFalse(texts(root, new ArrayList<>()).contains("Taco Truck"));
        }
    }

    @Test
    public void aVendorsItemsOpen() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            tap(openOrdering(activity), "Taco Truck");
            assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OrderingVendorItemsFragment);
            List<String> texts = texts(shown(activity).getView(), new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("Taco") && texts.contains("Lemonade") && texts.contains("$3.00"));
        }
    }

    @Test
    public void theVendorListShowsTheCartOnceTheBasketHasAnItem() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            openItem(activity, "Taco Truck", "Lemonade").findViewById(R.id.add_to_order_layout).performClick();
            idle();
            activity.onBackPressed();
            idle();
            assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OrderingLandingFragment);
            assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.view_cart_layout).getVisibility());
        }
    }

    private static Order basket() {
        return Ordering.OrderingState.INSTANCE.getOrder().getValue();
    }

    /** Opens the item of the vendor. */
    private static View openItem(MainMobileActivity activity, String vendor, String item) throws InterruptedException {
        tap(openOrdering(activity), vendor);
        tap(shown(activity).getView(), item);
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OrderingItemDetailFragment);
        return shown(activity).getView();
    }

    /** Two lemonades in the basket, and the cart opened from the footer. */
    private static View openCart(MainMobileActivity activity) throws InterruptedException {
        View item = openItem(activity, "Taco Truck", "Lemonade");
        tap(item, "+");
        item.findViewById(R.id.add_to_order_layout).performClick();
        idle();
        shown(activity).getView().findViewById(R.id.view_cart_layout).performClick();
        idle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof CartFragment);
        return shown(activity).getView();
    }

    /** Pays the cart: the payment service's answer comes back to the app. */
    private static void pay(MainMobileActivity activity) {
        find(shown(activity).getView(), v -> v instanceof Button && "Pay".contentEquals(((Button) v).getText())).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        try (ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup()) {
            ShadowActivity service = shadowOf(payment.get());
            shadowOf(activity).receiveResult(started.intent, service.getResultCode(), service.getResultIntent());
        }
        idle();
    }

    /** Swipes the list's first line to the left, as a finger does. */
    private static void swipe(RecyclerView list) {
        View line = list.getChildAt(0);
        float x = list.getWidth() - 10f;
        float y = line.getTop() + line.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x - list.getWidth(), y, 0));
        idle();
    }

    @Test
    public void anItemWithARequiredVariationWaitsForAChoice() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            View item = openItem(activity, "Taco Truck", "Taco");
            item.findViewById(R.id.add_to_order_layout).performClick();
            idle();
            assertTrue(shown(activity) instanceof OrderingItemDetailFragment);
            assertEquals(null, basket());

            withText(item, "Beans (+$0.50)").performClick();
            assertEquals("$5.00", ((TextView) item.findViewById(R.id.current_price_text)).getText().toString());
            item.findViewById(R.id.add_to_order_layout).performClick();
            idle();
            assertTrue(shown(activity) instanceof OrderingVendorItemsFragment);
            assertEquals(1, basket().items().size());
            assertEquals("[beans]", String.valueOf(basket().items().get(0).choices().get("f")));
        }
    }

    @Test
    public void theCartSumsTheItemsAndTheTip() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            View cart = openCart(controller.get());
            List<String> texts = texts(cart, new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("$6.00") && texts.contains("$0.60") && texts.contains("$6.60"));

            ((RadioButton) cart.findViewById(R.id.radio_button_3)).setChecked(true);
            idle();
            texts = texts(cart, new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("20%") && texts.contains("$1.20") && texts.contains("$7.20"));

            swipe((RecyclerView) find(cart, v -> v instanceof RecyclerView));
            assertTrue(String.valueOf(shown(controller.get())), shown(controller.get()) instanceof OrderingVendorItemsFragment);
            assertTrue(basket().items().isEmpty());
        }
    }

    @Test
    public void anUnpaidCheckoutShowsTheFailureView() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            openCart(activity);
            pay(activity);
            assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OrderingConfirmationFragment);
            assertTrue(DataBindingUtil.getBinding(shown(activity).getView()) instanceof ToggleBinding);
        }
    }

    @Test
    public void aPaidOrderIsConfirmedAndInTheHistory() throws Exception {
        PaymentActivity.setPaid(true);
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            openCart(activity);
            pay(activity);
            waitFor(() -> shown(activity) instanceof OrderingConfirmationFragment);
            View confirmation = shown(activity).getView();
            assertTrue(DataBindingUtil.getBinding(confirmation) instanceof OrderBaseBinding);
            assertTrue(texts(confirmation, new ArrayList<>()).toString(), texts(confirmation, new ArrayList<>()).contains("1"));
            try (Stream<Path> recorded = Files.list(folder.getRoot().toPath().resolve("_received/ordering/client-2022/orders"))) {
                assertEquals(1, recorded.count());
            }

            tap(activity.getWindow().getDecorView(), "My orders");
            assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OrderHistoryFragment);
            List<String> texts = texts(shown(activity).getView(), new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("Taco Truck") && texts.contains("2 x Lemonade, 1 x Tip"));

            tap(shown(activity).getView(), "2 x Lemonade, 1 x Tip");
            assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OrderDetailFragment);
            texts = texts(shown(activity).getView(), new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("Lemonade") && texts.contains("$6.60"));
        }
    }

    @Test
    public void aPaymentRetriedFromTheFailureViewChargesTheTipOnce() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            openCart(activity);
            pay(activity);
            // The failure view's hint goes back to the same cart to pay again.
            ((ToggleBinding) DataBindingUtil.getBinding(shown(activity).getView())).hintView.performClick();
            idle();
            assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof CartFragment);

            PaymentActivity.setPaid(true);
            pay(activity);
            waitFor(() -> shown(activity) instanceof OrderingConfirmationFragment);
            tap(activity.getWindow().getDecorView(), "My orders");
            List<String> texts = texts(shown(activity).getView(), new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("2 x Lemonade, 1 x Tip") && texts.contains("$6.60"));
        }
    }

    @Test
    public void theActiveCardOfTheHistoryShowsAndOpensTheNewestOrder() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            // Each order is added to the end of the history, as a placed order is.
            new Order("o1", "v1", new ArrayList<>(List.of(new OrderItem("i1", "Taco", new HashMap<>(), 1, new Money(4.5)))),
                    0f, "1", "completed", 1000L).persist(activity);
            new Order("o2", "v1", new ArrayList<>(List.of(new OrderItem("i2", "Lemonade", new HashMap<>(), 2, new Money(3.0)))),
                    0f, "2", "active", 2000L).persist(activity);
            View root = openOrdering(activity);
            withText(root, "Orders").performClick();
            idle();
            List<String> texts = texts(root, new ArrayList<>());
            assertTrue(texts.toString(), texts.contains("2 x Lemonade") && !texts.contains("1 x Taco"));

            tap(root, "2 x Lemonade");
            assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OrderDetailFragment);
            assertTrue(texts(shown(activity).getView(), new ArrayList<>()).contains("Lemonade"));
        }
    }
}
