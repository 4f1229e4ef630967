/*
 * Opens the vendor consent screen by starting an activity that ActivityLauncher builds to host
 * EvidonFragment from the given context.
 */
package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import net.pelvevik.androidcolocator.navigation.ActivityLauncher

object EvidonLauncher {
  fun launch(context: Context) {
    context.startActivity(ActivityLauncher.intentFor(context, EvidonFragment::class.java))
  }
}
