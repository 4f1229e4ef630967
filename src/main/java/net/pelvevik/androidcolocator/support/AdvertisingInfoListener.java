/*
 * Receives the info map, context and tag that AdvertisingInfoTask delivers when done.
 */
package net.pelvevik.androidcolocator.support;

import android.content.Context;

import java.util.HashMap;

public interface AdvertisingInfoListener {

    public void sendAdvertisingInfo( HashMap<String,String> info, Context ctx, String tag);
}
