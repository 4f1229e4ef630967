// Stand-in for the events-platform SDK's withParams helpers (the SDK is not served): puts values into extras or arguments.
package com.telrenia.module.ptcore

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle().apply {
    for ((key, value) in params) when (value) {
        null -> putString(key, null)
        is Boolean -> putBoolean(key, value)
        is String -> putString(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException("Unsupported param $key: ${value.javaClass}")
    }
}

fun Intent.withParams(vararg params: Pair<String, Any?>): Intent = putExtras(bundleOf(*params))

fun <T : Fragment> T.withParams(vararg params: Pair<String, Any?>): T = apply {
    arguments = (arguments ?: Bundle()).apply { putAll(bundleOf(*params)) }
}
