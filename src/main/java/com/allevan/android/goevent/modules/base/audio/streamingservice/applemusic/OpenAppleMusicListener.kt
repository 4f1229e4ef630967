/*
 * Click listener that launches the Apple Music app by package name. When the app is missing, it
 * opens a Play Store page whose referrer carries an encoded subscribe link with the affiliate
 * token. The activity is held weakly, so a click after the activity has been collected does
 * nothing.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.fragment.app.FragmentActivity

import net.pelvevik.androidcolocator.common.PackageUtils

import java.lang.ref.WeakReference
import java.net.URLEncoder

class OpenAppleMusicListener(activity: FragmentActivity) : View.OnClickListener {
    private val affiliateToken = "YOUR_AFFILIATE_TOKEN"
    private val activityRef = WeakReference(activity)

    private fun buildStoreUrl(): String {
        val itmsUrl = "https://itunes.apple.com/subscribe?app=music&at=$affiliateToken"
        // Encoding keeps the ? and & of the subscribe link inside the referrer value, so they do
        // not split the Play Store query.
        val encodedItmsUrl = URLEncoder.encode(itmsUrl, "utf-8")
        return "https://play.google.com/store/apps/details?id=com.apple.android.music&referrer=utm_source=$encodedItmsUrl"
    }

    // Opens Apple Music when installed, otherwise its Play Store page.
    private fun resolveLaunchIntent(context: Context) : Intent? {
        return if (PackageUtils.isPackageInstalled(context, "com.apple.android.music")) {
            // getLaunchIntentForPackage returns null for a package without a launcher activity,
            // and onClick then starts nothing.
            context.packageManager.getLaunchIntentForPackage("com.apple.android.music")
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(buildStoreUrl()))
        }
    }

    override fun onClick(v: View) {
        // The weak reference is cleared once the activity is garbage-collected, and the click is
        // then ignored.
        val context = activityRef.get() ?: return
        resolveLaunchIntent(context)?.let {
            context.startActivity(it)
        }
    }
}
