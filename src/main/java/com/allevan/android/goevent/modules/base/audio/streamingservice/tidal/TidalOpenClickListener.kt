/*
 * Handles taps that should send the user to Tidal: it launches the installed app or, when the app
 * is absent, opens its store page. It holds the activity only weakly, so a listener kept by a view
 * does not keep the activity alive.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import net.pelvevik.androidcolocator.common.PackageUtils
import java.lang.ref.WeakReference

class TidalOpenClickListener(activity: FragmentActivity) : View.OnClickListener {
	private val activityRef = WeakReference(activity)

	// Opens the installed Tidal app, otherwise its Play Store page
	private fun createLaunchIntent(context: Context): Intent? {
		return if (PackageUtils.isPackageInstalled(context, "com.aspiro.tidal")) {
			context.packageManager.getLaunchIntentForPackage("com.aspiro.tidal")
		} else {
			Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.aspiro.tidal"))
		}
	}

	override fun onClick(v: View) {
		activityRef.get()?.let {
			// Nothing happens when the package manager returns no launch intent for the package.
			val launchIntent = createLaunchIntent(it) ?: return

			it.startActivity(launchIntent)
		}
	}
}
