package com.allevan.android.goevent.modules.base.audio

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.manager.ConfigManager
import net.pelvevik.androidcolocator.common.UrlIntentFactory

/**
 * The dialog offered when Deezer could not be connected and its app is missing: it opens the
 * Deezer app's store page.
 */
class AudioDialogHelper private constructor(private val activity: Activity) {

    fun show() {
        AlertDialog.Builder(activity)
            .setIcon(AudioHelper.getLogo(activity, AudioType.AudioTypeDeezerPlaylist))
            .setTitle(ConfigManager.getInstance(activity).getString(136))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                UrlIntentFactory.createUrlIntent(activity, "market://details?id=deezer.android.app")?.let {
                    activity.startActivity(it)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        fun from(activity: Activity): AudioDialogHelper = AudioDialogHelper(activity)
    }
}
