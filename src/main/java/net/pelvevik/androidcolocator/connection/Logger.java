/*
 * Builds the secure WebSocket URI for a connection, encodes its query values, maps Wi-Fi scan
 * channel widths to the messaging enum, and offers log methods gated by the debugging flag.
 * buildSocketUri joins device details into a query string, passing each value through encodeValue,
 * which strips some characters and then URL-encodes the rest. If encoding fails, encodeValue
 * reports through log and returns an empty string.
 */
package net.pelvevik.androidcolocator.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.UUID;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.WifiMessage.ChannelWidth;

public class Logger {

    public static URI buildSocketUri(Uri uri, UUID id, Context context)
            throws URISyntaxException {

        // Spaces become hyphens here because encodeValue would otherwise delete them, so "Pixel 4"
        // gives "Pixel-4" rather than "Pixel4".
        final String model = Build.MODEL.replace(" ", "-");
        final String os = "android";
        final String version = Integer.toString(android.os.Build.VERSION.SDK_INT);

        final String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        String query = new StringBuilder()
                .append("model=").append(encodeValue(model))
                .append("&os=").append(encodeValue(os))
                .append("&version=").append(encodeValue(version))
                .append("&androidid=").append(encodeValue(androidId))
                .toString();

        // The id parameter is added only when an id is given; a UUID string holds only hex digits
        // and hyphens, so it is appended unencoded.
        final String uuid = id != null ? "&id=" + id : "";
        query = new StringBuilder().append(query).append(uuid).toString();

        String extraParams = "";
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, the networkType parameter is left out entirely.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String networkType = activeNetwork.getTypeName();
            extraParams = new StringBuilder().append("&networkType=")
                    .append(encodeValue(networkType)).toString();
        }

        query = new StringBuilder().append(query).append(extraParams).toString();

        String libraryVersionParams = "&libVersion=" + encodeValue("2.7.7");
        query = query + libraryVersionParams;

        // Only the host, port and path of the given Uri are used; the scheme is always wss, and a
        // port of -1 leaves the port out.
        URI wsURI = new URI("wss", null, uri.getHost(),
                uri.getPort(), uri.getPath(), query, null);

        return URI.create(wsURI.toString());
    }

    public static String encodeValue(String value) {
        // Remove unsafe characters from values before encoding
        char[] uwpUnsafeCharacters = {'"', '<', '>', '#', '%', '{', '}', '|', '^', '~', '[', ']', '`', ' '};
        // Each listed character is deleted rather than percent-encoded, so "{a b}" becomes "ab"
        // before encoding.
        for (int i = 0; i < uwpUnsafeCharacters.length; i++) {
            value = value.replace(String.valueOf(uwpUnsafeCharacters[i]), "");
        }
        value = value.replace("'", "");

        try {
            // URLEncoder applies form encoding, so remaining characters such as '&' and '=' become
            // %26 and %3D, and spaces were already removed before they could become '+'.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Encode failed", e);
            return "";
        }
    }

    /**
     * Any width not listed below falls through to null, so callers must handle a null result.
     */
    public static ChannelWidth toChannelWidth(int value) {
        switch (value) {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return ChannelWidth.CHANNEL_WIDTH_20MHZ;
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return ChannelWidth.CHANNEL_WIDTH_40MHZ;
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return ChannelWidth.CHANNEL_WIDTH_80MHZ;
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return ChannelWidth.CHANNEL_WIDTH_160MHZ;
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return ChannelWidth.CHANNEL_WIDTH_80MHZ_PLUS_MHZ;
        }

        return null;
    }

    public static void log(LogLevel minimumLevel, String tag, String message) {
        // Only the level is evaluated; no output is written
        if (CoLocator.isDebugging()) {
            minimumLevel.ordinal();
        }
    }

    public static void log(LogLevel minimumLevel, String tag, String message, Exception e) {
        // Only the level is evaluated; no output is written
        if (CoLocator.isDebugging()) {
            minimumLevel.ordinal();
        }
    }
}
