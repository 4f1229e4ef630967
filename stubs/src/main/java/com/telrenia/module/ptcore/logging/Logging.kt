// Stand-in for the events-platform SDK's logging functions (the SDK is not served): logcat, tagged by the caller.
package com.telrenia.module.ptcore.logging

import android.util.Log

private val Any.tag: String get() = javaClass.simpleName.ifEmpty { "PT" }

fun Any.verbose(message: String) { Log.v(tag, message) }
fun Any.debug(message: String) { Log.d(tag, message) }
fun Any.warn(message: String) { Log.w(tag, message) }
fun Any.warn(tag: String, message: String) { Log.w(tag, message) }
fun Any.warn(t: Throwable, message: String? = null) { Log.w(tag, message, t) }
fun Any.error(message: String) { Log.e(tag, message) }
fun Any.error(t: Throwable, message: String? = null) { Log.e(tag, message, t) }
