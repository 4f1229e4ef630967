package com.allevan.android.goevent.gcframework.util

import android.content.Context
import android.provider.Settings

/**
 * The device's id as support sees it: the Android id of this app on this device.
 */
object DeviceIdProvider {

    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}
