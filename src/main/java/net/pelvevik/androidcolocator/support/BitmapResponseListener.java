/*
 * Receives a fetched image or error for a URL, plus the Context the receiver supplies.
 */
package net.pelvevik.androidcolocator.support;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapResponseListener {

    public void sendResponse(String url, Bitmap image, String error);
    public Context getContext();
}
