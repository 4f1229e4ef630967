package net.pelvevik.androidcolocator.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.editorial.DeezerVipLoungeHtmlFragment;
import com.allevan.android.goevent.modules.editorial.FormType;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.ApiUrls;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Deezer VIP lounge: its welcome page opens the form, and a finished form shows the completed page. */
@RunWith(RobolectricTestRunner.class)
public class VipLoungeTest {

    @Test
    public void theFormCompletesAndTheLoungeShowsItsCompletedPage() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        // Page ids under 502214 (welcome) and 502217 (completed); the form's project, token, finish path and show tag.
        database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?), (?, ?), (?, ?), (?, ?), (?, ?), (?, ?), (?, ?), (?, ?)",
                new Object[]{502214, "9001", 9001, "<a href=\"internal://form\">Join the lounge</a>", 502217, "9002", 9002, "<p>See you in the lounge</p>",
                        502212, "lounge-2027", 502213, "t0k", 502208, "thanks", 502218, "vip"});
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title) VALUES (?, ?)", new Object[]{7, "The Lanterns"});
        database.execSQL("INSERT OR REPLACE INTO Shows (_id, object_type, object_id, ref_date, date_start, time_start, tags) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{3, 2, 7, "2027-06-19", "2027-06-19", "20:30:00", "vip,main"});
        app.resetApplication();

        Intent lounge = ActivityLauncher.intentFor(app, DeezerVipLoungeHtmlFragment.class);
        try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, lounge).setup()) {
            GOOneFragmentActivity activity = controller.get();
            WebView page = activity.findViewById(R.id.web_view);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Join the lounge"));

            // Without a Deezer session the welcome page's form link still opens the form.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "internal://form"));
            Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(DeezerVipLoungeFragment.class.getName(), form.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT));

            try (ActivityController<GOOneFragmentActivity> formController = Robolectric.buildActivity(GOOneFragmentActivity.class, form).setup()) {
                GOOneFragmentActivity formActivity = formController.get();
                WebView formPage = formActivity.findViewById(R.id.web_view);
                String formUrl = String.format(ApiUrls.INSTANCE.getFormsUrl(), "lounge-2027", 0, "t0k");
                assertEquals(formUrl, shadowOf(formPage).getLastLoadedUrl());

                WebViewClient client = shadowOf(formPage).getWebViewClient();
                client.onPageFinished(formPage, formUrl);
                // The tagged show is added to the form's dropdown.
                assertTrue(shadowOf(formPage).getLastLoadedUrl(), shadowOf(formPage).getLastLoadedUrl().matches("javascript:addItemInDeezerShowsDropdown\\(\"Sat, [^\"]+, The Lanterns\".*"));
                assertTrue(!formActivity.isFinishing());

                client.onPageFinished(formPage, formUrl + "thanks");
                assertTrue(formActivity.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(formActivity).getResultCode());
                assertTrue(new PreferenceStore("goevent", app).getBoolean(PreferenceKeys.deezerVipLoungeFormCompletedKey(), false));
            }

            shadowOf(activity).receiveResult(form, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(FormType.DeezerVipLounge.getIsFormValidated(app));
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("See you in the lounge"));
        }
    }

    @Test
    public void theFormGetsTheDeezerFirstNameAsPrenomAndTheLastNameAsName() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        PreferenceStore deezer = new PreferenceStore(PreferenceKeys.deezerKey(), app);
        deezer.putString("firstname", "Ada");
        deezer.putString("lastname", "Lovelace");

        Intent form = ActivityLauncher.intentFor(app, DeezerVipLoungeFragment.class);
        try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, form).setup()) {
            GOOneFragmentActivity activity = controller.get();
            WebView formPage = activity.findViewById(R.id.web_view);
            // A page that keeps every script the form runs on it once loaded.
            List<String> scripts = new ArrayList<>();
            WebView page = new WebView(activity) {
                @Override
                public void loadUrl(String url) {
                    scripts.add(url);
                }
            };
            shadowOf(formPage).getWebViewClient().onPageFinished(page, shadowOf(formPage).getLastLoadedUrl());
            String run = String.join("\n", scripts);
            assertTrue(run, run.contains("getElementById('prenom').value='Ada';"));
            assertTrue(run, run.contains("getElementById('name').value='Lovelace';"));
        }
    }
}
