/*
 * Maps each form type to four things: its validation flag in preferences, three page ids, and the
 * intent that opens its form. Each page id is found by reading text under a fixed key and parsing
 * it as an integer. None answers false, -1 or null and ignores writes. A parse failure is logged
 * and gives -1, the same id None returns.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.Context
import android.content.Intent
import com.allevan.android.goevent.goframework.evidon.GOCrashTracker
import com.allevan.android.goevent.goframework.manager.ConfigManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.h7.ServiceConnector
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.vip.DeezerVipLoungeFragment

/**
 * Stores all possible cases of [FormHtmlFragment], identified as form types. Most of the
 * implementations should be self-explanatory.
 */
enum class FormType {
    None,
    DeezerVipLounge;

    /**
     * Read from the preference store under deezerKey and false until setIsFormValidated writes a
     * value.
     */
    fun getIsFormValidated(context: Context): Boolean {
        return when (this) {
            DeezerVipLounge -> {
                val formCompletedKey = PreferenceKeys.deezerVipLoungeFormCompletedKey()
                PreferenceStore(PreferenceKeys.deezerKey(), context).getBoolean(formCompletedKey, false)
            }
            None -> {
                false
            }
        }
    }

    fun htmlIdWelcome(context: Context): Int {
        return when (this) {
            DeezerVipLounge -> resolveIdFromText(context, 502214)
            None -> -1
        }
    }

    /**
     * Premium status picks between two keys, so the form page id can change as the account changes
     * between calls.
     */
    fun htmlIdForm(context: Context): Int {
        return when (this) {
            DeezerVipLounge -> {
                if (ServiceConnector.getInstance(context).isPremium()) {
                    resolveIdFromText(context, 502215)
                } else {
                    resolveIdFromText(context, 502216)
                }
            }
            None -> -1
        }
    }

    fun htmlIdCompletedForm(context: Context): Int {
        return when (this) {
            DeezerVipLounge -> resolveIdFromText(context, 502217)
            None -> -1
        }
    }

    /**
     * Text that does not parse, for example "abc", is logged and turned into -1 instead of
     * throwing.
     */
    private fun resolveIdFromText(
            context: Context?,
            formRef: Int
    ): Int {
        val textManager = ConfigManager.getInstance(context)
        try {
            val formRefNumber = textManager.getString(formRef)
            return Integer.parseInt(formRefNumber)
        } catch (e: NumberFormatException) {
            GOCrashTracker.from(context!!).logException(e)
            return -1
        }
    }

    fun setIsFormValidated(
            context: Context,
            value: Boolean
    ) {
        when (this) {
            DeezerVipLounge -> {
                // The user is refreshed only on success, and before the flag is stored; a false
                // value just overwrites the flag.
                if (value) {
                    //Update connector status
                    ServiceConnector.getInstance(context).refreshUser()
                }
                val formCompletedKey = PreferenceKeys.deezerVipLoungeFormCompletedKey()
                PreferenceStore(PreferenceKeys.deezerKey(), context).edit().putBoolean(formCompletedKey, value).apply()
            }
            None -> {
            }
        }
    }

    fun formToPresent(context: Context): Intent? {
        return when (this) {
            // Builds a launch intent for the VIP lounge fragment, which FormHtmlFragment starts
            // for a result.
            DeezerVipLounge -> ActivityLauncher.intentFor(context, DeezerVipLoungeFragment::class.java)
            None -> null
        }
    }

}
