/*
 * Builds a non-cancelable AlertDialog whose title, message and button texts all come from
 * ConfigManager. Its positive button opens the link from MusicManager.getStoreUrl in a view
 * intent. The dialog is returned unshown, so the caller must show it.
 */
package com.allevan.android.goevent.modules.base.audio

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import com.allevan.android.goevent.goframework.manager.ConfigManager

import net.pelvevik.androidcolocator.music.MusicManager

internal class AppleMusicInstallDialog {

    companion object {
        fun createInstallDialog(context: Context): AlertDialog {
            val textManager = ConfigManager.getInstance(context)
            val builder = AlertDialog.Builder(context)

            builder.setTitle(textManager.getString(502309))
            // The back key and outside taps cannot close it, so the user has to press one of the
            // two buttons.
            builder.setCancelable(false)
            builder.setMessage(textManager.getString(502310))
            // A null listener still closes the dialog, because AlertDialog dismisses on any button
            // click.
            builder.setNegativeButton(textManager.getString(502311), null)
            builder.setPositiveButton(textManager.getString(502312)) { di, i ->
                openMusicStore(context, di, i)
            }

            return builder.create()
        }

        private fun openMusicStore(context: Context, di: DialogInterface, i: Int) {
            val storeLink =  MusicManager.Companion.getStoreUrl(context)
            // If no installed app can handle the parsed link, startActivity throws
            // ActivityNotFoundException, and nothing here catches it.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)))
        }

    }
}
