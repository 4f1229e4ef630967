package net.pelvevik.androidcolocator.privacy

import android.content.Context
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * Whether the user accepted the privacy policy, kept in the "goevent" preferences.
 */
object PrivacyPolicyStore {

    /** The project asks every user to accept its policy before using the app. */
    @JvmStatic
    fun isRequired(): Boolean = true

    @JvmStatic
    fun hasAccepted(context: Context): Boolean =
        PreferenceStore("goevent", context).getBoolean(PreferenceKeys.privacyAcceptedKey(), false)

    @JvmStatic
    fun markAccepted(context: Context?) {
        context ?: return
        PreferenceStore("goevent", context).putBoolean(PreferenceKeys.privacyAcceptedKey(), true)
    }
}
