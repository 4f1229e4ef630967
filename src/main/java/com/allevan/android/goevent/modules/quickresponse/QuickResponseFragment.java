/*
 * Shows a web page loaded through ContentLoader, with a button that starts a QR-code scanner and
 * opens scanned web links. Tapping the button asks PermissionManager for the camera. In the
 * callback, CaptureActivity is started for a result with request code 0 if camera 0 is available;
 * otherwise an alert dialog is shown. onActivityResult reads the scanned text and passes http or
 * https links to LinkOpener. Any other text, or a failure while opening the link, shows the scan
 * error message.
 */
package com.allevan.android.goevent.modules.quickresponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.gcframework.util.CameraUtils;
import com.allevan.android.goevent.gcframework.util.ContentLoader;
import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;
import com.journeyapps.barcodescanner.CaptureActivity;

import net.pelvevik.androidcolocator.common.LinkOpener;
import net.pelvevik.androidcolocator.common.PermissionManager;
import net.pelvevik.androidcolocator.web.WebContentFragment;

public class QuickResponseFragment extends WebContentFragment {

    /**
     * Shows the configured scan-error text through MessageUtils in the "ERROR_DEFAULT" style. It
     * is used both for results that are not web links and for failures while opening a scanned
     * link.
     */
    private void showScanError() {
        ConfigManager s = ConfigManager.getInstance(getContext());

        MessageUtils.showMessage(getContext(), s.getString(103702), "ERROR_DEFAULT");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the scanner request started in onCreateView uses request code 0. A cancelled scan,
        // meaning any result other than RESULT_OK, is ignored without a message.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            intent.getStringExtra("SCAN_RESULT_FORMAT");

            if (contents.startsWith("http:") || contents.startsWith("https:")) {
                try {
                    // Any exception thrown while opening the link in this fragment, of whatever
                    // type, becomes the same error message instead of propagating.
                    new LinkOpener().openUrlInFragment(getContext(), this, contents);
                } catch (Exception e) {
                    showScanError();
                }
            } else {
                showScanError();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when there is no parent container, so none of the setup below runs.
        if (container == null) {
            return null;
        }
        
        View root = inflater.inflate(R.layout.qrcode, container, false);

        StatefulView statefulView = (StatefulView) root.findViewById(R.id.stateful_view);
        WebView webView = (WebView) root.findViewById(R.id.web_view);
        // JavaScript is enabled so the loaded HTML can run scripts. The view starts GONE while the
        // stateful view below shows its loading state.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(ThemeManager.getInstance(getContext()).getColor("application_general_background"));
        // Page handling inside the web view goes through the WebContentClient defined in
        // WebContentFragment.
        webView.setWebViewClient(new WebContentFragment.WebContentClient());

        statefulView.setLoadingText(ConfigManager.getInstance(getContext()).getString(110));
        statefulView.setState(StatefulView.STATE_LOADING);

        Button button = (Button) root.findViewById(R.id.btn_qrcode_scan);
        // The scan icon is placed only in the left slot; the other three compound drawable slots
        // are cleared with null.
        button.setCompoundDrawablesWithIntrinsicBounds(
                GOImageManager.getInstance(getContext()).getDrawable("qrcode_scan"), null, null, null);
        button.setTextColor(ThemeManager.getInstance(getContext()).getButtonTextColor());
        ViewUtils.setBackground(button, ThemeManager.getInstance(getContext()).getButtonBackground(true));
        button.setText(ConfigManager.getInstance(getContext()).getString(103700));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera permission is requested on every tap. The scan itself is started from
                // the callback's onRequestPermissions, not from here.
                PermissionManager.getInstance(getActivity()).requestCamera(
                        new PermissionManager.SimplePermissionCallback(PermissionManager.PermissionType.CAMERA) {
                    @Override
                    public void onRequestPermissions() {
                        // Checks camera 0 specifically. Without it, the user gets a non-cancelable
                        // alert instead of the scanner.
                        if (CameraUtils.isCameraAvailable(0)) {
                            try {
                                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                // Restricts the scanner to QR codes. The result comes back in
                                // onActivityResult under request code 0.
                                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

                                // If no activity can handle the intent, the exception is swallowed
                                // and the tap has no visible effect.
                                startActivityForResult(intent, 0);
                            } catch (ActivityNotFoundException e) {
                                // Don't do anything
                            }
                        } else {
                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };

                            ConfigManager config = ConfigManager.getInstance(getActivity());

                            // setCancelable(false) means back or outside taps do not close the
                            // dialog. Only the neutral button, whose listener dismisses it, does.
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(config.getString(112))
                                    .setMessage(config.getString(106105))
                                    .setNeutralButton(config.getString(100), positiveListener).show();
                        }
                    }
                });
            }
        });

        // The HTML string comes from ConfigManager and is passed to ContentLoader with this
        // fragment as the receiving target.
        String html = ConfigManager.getInstance(getContext()).getString(103701);
        ContentLoader.load(getContext(), html, this);

        return root;
    }
}
