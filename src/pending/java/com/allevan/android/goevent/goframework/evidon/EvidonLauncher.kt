package com.allevan.android.goevent.goframework.evidon

import android.content.Context

/**
 * Entry point that opens the consent screen.
 */
object EvidonLauncher {
  fun launch(context: Context) {
    // Builds an Intent hosting EvidonFragment and starts it from the given context.
    context.startActivity(net.pelvevik.androidcolocator.y6.e.a(context, EvidonFragment::class.java))
  }
}
