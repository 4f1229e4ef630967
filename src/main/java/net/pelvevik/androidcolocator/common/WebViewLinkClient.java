/*
 * Intercepts link clicks in a WebView and sends each URL to an in-app screen or to another app,
 * returning true on every path so the WebView does not load the URL itself. Internal links are
 * tried first through InternalLinkRouter. Otherwise the scheme decides: tel and sms open directly,
 * http(s) links ending in .pdf or .png go to the in-app viewer and other web links to LinkOpener,
 * and mailto links to the listed support addresses get a subject and a footer with device details.
 * An intent collected along the way is started at the end, with an error message if no app can
 * handle it.
 */
package net.pelvevik.androidcolocator.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.util.DeviceIdProvider;
import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;

import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.pdf.PdfViewerFragment;

import java.util.Locale;

/**
 * A Web View client that will raise intents for links that should end the user up on another app,
 * like phone, sms, or web links that are not meant to show into our web view.
 *
 * <p>When clicking on a mailto link to original support emails, the client will append basic device
 * information in the mail body.
 */
public class WebViewLinkClient extends WebViewClient {

    /**
     * Prefix match is case-sensitive, so "HTTP:" gives false.
     */
    public static boolean isSupportedScheme(final String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")
                || url.startsWith("http:") || url.startsWith("https:");
    }


    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String rawUrl) {

        LinkOpener linkOpener = new LinkOpener();

        Context context = view.getContext();
        Intent outlink = null;

        // Non-internal URLs give null here, and so does shareapp, which starts its own chooser;
        // both fall through to the scheme checks below.
        Intent intent = InternalLinkRouter.resolveInternalLink(context, rawUrl); //resolve internal link
        if (intent != null) {
            outlink = intent;
        } else {
            if (rawUrl.startsWith("tel:") || rawUrl.startsWith("sms:")) {
                outlink = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl));
            } else if (rawUrl.startsWith("http:") || rawUrl.startsWith("https:")) {
                // Only the end of the URL is checked, so a .pdf link with a query string or
                // fragment goes to LinkOpener instead.
                if (rawUrl.endsWith(".pdf") || rawUrl.endsWith(".png")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", rawUrl);
                    Intent photoIntent = ActivityLauncher.intentFor(context, PdfViewerFragment.class, bundle);
                    outlink = photoIntent;
                } else {
                    // LinkOpener handles this URL and outlink stays null.
                    linkOpener.openUrl(context, rawUrl);
                }

            } else if (rawUrl.startsWith("mailto:")) {
                // Drops the 7-character "mailto:" prefix. The address is then compared exactly, so
                // a different case or an added ?subject query does not match.
                String localUrl = rawUrl.substring(7); //remove mailto:

                if (localUrl.equals("support@mail.example")
                        || localUrl.equals("privacy@mail.example")
                        || localUrl.equals("info@mail.example") ) {

                    String subject = String.format(Locale.US, "%s (Android)", AppInfo.INSTANCE.appName(context));
                    // Footer fields in order: manufacturer, model and device, OS release and build
                    // display, app version, goevent version, device id, extra info and the stored
                    // user id. Empty build fields show "#".
                    String content = String.format(Locale.US, "<br /><br />--<br />%s %s (%s) - %s (%s)<br />App: %s<br />goevent: %s<br />DeviceId: %s<br />%s%s",
                            whenProvided(android.os.Build.MANUFACTURER, "#"),
                            whenProvided(android.os.Build.MODEL, "#"),
                            whenProvided(android.os.Build.DEVICE, "#"),
                            whenProvided(android.os.Build.VERSION.RELEASE, "#"),
                            whenProvided(android.os.Build.DISPLAY, "#"),
                            AppInfo.INSTANCE.appVersion(context),
                            AppInfo.INSTANCE.goeventVersion(),
                            DeviceIdProvider.INSTANCE.getDeviceId(context),
                            AppInfo.INSTANCE.extraInfo(context),
                            new PreferenceStore("goevent", context).getString(PreferenceKeys.gcUserIdKey(), "")
                    );
                    // The HTML is converted to a Spanned so the line breaks in the footer survive
                    // as EXTRA_TEXT.
                    Spanned footer = Html.fromHtml(content);
                    if (FanJourneyManager.Companion.from(context).shouldAttachLog()) {
                        Intent emailLogIntent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse(rawUrl));
                        emailLogIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{localUrl});
                        emailLogIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        emailLogIntent.putExtra(Intent.EXTRA_TEXT, footer);
                        // The cast requires the WebView's context to be a FragmentActivity. The
                        // manager adds the attachment and starts the activity, so the method
                        // returns here and skips the shared start below.
                        FanJourneyManager.Companion.from(context).addAttachmentAndStartActivity(((FragmentActivity) view.getContext()), emailLogIntent);
                        return true;
                    } else {
                        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, footer);
                        outlink = emailIntent;
                    }

                } else {
                    // Other addresses open the mail client with the link unchanged.
                    outlink = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl)); //Not our email we open the client
                }
            } else {
                if (linkOpener.isExternalLink(rawUrl)) {
                    linkOpener.openUrl(context, rawUrl);
                }
            }
        }

        if (outlink != null) {
            try {
                // ActivityNotFoundException shows config string 112 as an error; other exceptions
                // are not caught here.
                context.startActivity(outlink);
            } catch (ActivityNotFoundException e) {
                MessageUtils.showError(context, ConfigManager.getInstance(context).getString(112),
                        "ERROR_DEFAULT");
            }
        }
        return true;
    }

    /**
     * Returns the fallback when the value is null or empty.
     */
    private static String whenProvided(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
