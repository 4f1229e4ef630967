package com.allevan.android.goevent.modules.multiproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.binding.SingleTextBinding;
import net.pelvevik.androidcolocator.common.InternalLinkRouter;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A project link opens the project loader, which shows its loading text; asked for the project
 * that is already open (this build has one), it closes the project selection and itself. A
 * reload reopens the start feature.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectLoaderTest {

    @Test
    public void aLinkToTheOpenProjectClosesTheSelection() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)", new Object[]{110, "Loading the festival"});
        app.resetApplication();
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_SELECTION_CLOSE"));

        Intent link = InternalLinkRouter.resolveInternalLink(app, "internal://project/summerfest");
        assertEquals(GOBlurModalActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(ProjectLoaderFragment.class.getName(), link.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT));
        try (ActivityController<GOBlurModalActivity> controller = Robolectric.buildActivity(GOBlurModalActivity.class, link).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment loader = controller.get().getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof ProjectLoaderFragment).findFirst().get();
            SingleTextBinding binding = DataBindingUtil.getBinding(loader.getView());
            assertEquals("Loading the festival", binding.textView.getText().toString());
            assertEquals(List.of("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_SELECTION_CLOSE"), heard);
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void aReloadBeforeTheOnboardingOpensTheStartFeatureOfTheReloadedProject() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), false);
        app.resetApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Fragment before = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertNotNull(before);

            // The project loader's broadcast, once the chosen project is in place
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_RELOAD"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Fragment after = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertEquals(before.getClass(), after.getClass());
            assertNotSame(before, after);
        }
    }
}
