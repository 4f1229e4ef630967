package com.allevan.android.goevent.modules.quickresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.summerfest.R;
import com.journeyapps.barcodescanner.CaptureActivity;

import net.pelvevik.androidcolocator.navigation.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** The QR page: its button opens the scanner, and a scanned link opens while other text is refused. */
@RunWith(RobolectricTestRunner.class)
public class QuickResponseTest {

    /** Taps the scan button and hands back what the scanner read. */
    private static void scan(Activity activity, String contents) {
        activity.findViewById(R.id.btn_qrcode_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(scanner.intent, shadow.getNextStartedActivity());
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aScannedLinkOpensAndOtherTextIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent page = ActivityLauncher.intentFor(app, QuickResponseFragment.class);
        try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, page).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            GOOneFragmentActivity activity = controller.get();
            ShadowActivity shadow = shadowOf(activity);
            scan(activity, "geo:0,0");
            assertNull(shadow.getNextStartedActivity());

            scan(activity, "https://example.org/lineup");
            Intent opened = shadow.getNextStartedActivity();
            // A link opens in the browser, or in the app's web page when the project asks for that.
            String url = opened.getDataString() != null ? opened.getDataString()
                    : opened.getBundleExtra(GOOneFragmentActivity.EXTRA_ARGS).getString("com.allevan.android.goevent.extra.URL");
            assertEquals("https://example.org/lineup", url);
        }
    }
}
