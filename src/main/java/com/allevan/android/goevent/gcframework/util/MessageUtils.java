package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user; the style names the message's background ("DEFAULT_BACKGROUND",
 * "ERROR_DEFAULT").
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void showMessage(Context context, CharSequence text, String style) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, CharSequence text, String style) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
