/*
 * Keeps the selected language as an index into the configured language codes, stores it in
 * preferences and turns it into a Locale. The single instance loads the stored choice when it is
 * built, and again whenever a local project-changed broadcast arrives. setLanguageIndex handles a
 * user change: it saves the index and updates the default locale. It then resets the database,
 * notifies the application, cancels messaging alarms and reports the new language to analytics.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.allevan.android.goevent.ConfigAndroid
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingHelper
import com.allevan.android.goevent.root.GoeventApplication
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.pelvevik.androidcolocator.analytics.MetricsProvider
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import java.util.Locale

class GOLocaleManager private constructor(context: Context) : CacheFlushable {
    /**
     * Names come from a comma-separated list, and their count must match languageCodes or
     * loadLanguage throws.
     */
    private val languageNames = "eng".split(",").toTypedArray()
    private val languageCodes = ConfigAndroid.LANGUAGE_CODE.toMutableList()
    private val context: Context
    var locale: Locale? = null
        private set
    private var preferences: PreferenceStore
    private var selectedLanguageIndex = 0
    private val projectChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadLanguage()
        }
    }

    val languageIndex: Int
        get() = selectedLanguageIndex
    
    /**
     * An index past the end of the names falls back to the first name.
     */
    val languageName: String
        get() = if (selectedLanguageIndex < languageNames!!.size) languageNames!![selectedLanguageIndex] else languageNames!![0]

    private fun loadLanguage() {
        preferences = PreferenceStore(PREFERENCES_FILE_NAME, context.applicationContext)
        // -1 means that no index has been stored yet.
        selectedLanguageIndex = preferences.getInt(PreferenceKeys.languageKey(), -1)
        // No valid stored index: fall back to the device language, or the first language
        if (selectedLanguageIndex < 0 || selectedLanguageIndex >= languageCodes!!.size) {
            val deviceLocale = deviceLocale
            // Example: with no stored index, if the device language matches the second code, index
            // 1 is chosen and saved. If nothing matches, 0 is saved.
            selectedLanguageIndex = languageCodes!!.indexOf(deviceLocale.language)
            if (selectedLanguageIndex < 0) {
                selectedLanguageIndex = 0
            }
            val sharedPreferencesEditor = preferences.edit()
            sharedPreferencesEditor.putInt(PreferenceKeys.languageKey(), selectedLanguageIndex)
            sharedPreferencesEditor.apply()
        }
        if (languageCodes!!.size != languageNames!!.size) {
            throw IllegalArgumentException("LANGUAGES NUMBER : YOUR GOEVENT.PROPERTIES AND CONFIG_ANDROID.JAVA DOES NOT MATCH")
        }
        val language = languageCodes!![selectedLanguageIndex]
        locale = Locale(language)
    }

    /**
     * Callers must pass an index within languageCodes, because it is used directly to look up the
     * code.
     */
    fun setLanguageIndex(languageIndex: Int) {
        selectedLanguageIndex = languageIndex
        val preferences = PreferenceStore(PREFERENCES_FILE_NAME, context)
        val sharedPreferencesEditor = preferences.edit()
        sharedPreferencesEditor.putInt(PreferenceKeys.languageKey(), languageIndex)
        sharedPreferencesEditor.apply()
        locale = Locale(languageCodes!![selectedLanguageIndex])
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later, the general default changes while the display-category
            // default is put back to its earlier value.
            val displayLocale = Locale.getDefault(Locale.Category.DISPLAY)
            Locale.setDefault(locale)
            Locale.setDefault(Locale.Category.DISPLAY, displayLocale)
        } else {
            Locale.setDefault(locale)
        }
        DatabaseManager.getInstance(context).reset()
        (context as GoeventApplication).onLanguageChanged()
        MessagingHelper.cancelAlarms(context)
        val params = bundleOf("user_language" to languageName)
        GOAnalyticsManager.from(context).setUserProperties(params, MetricsProvider.Provider.SEGMENT)
    }

    fun selectDeviceLanguage() {
        val locale = deviceLocale
        // A device language that is not in the list leaves the current selection untouched.
        val deviceLanguageIndex = languageCodes!!.indexOf(locale.language)
        if (deviceLanguageIndex >= 0) {
            setLanguageIndex(deviceLanguageIndex)
        }
    }

    val languages: List<String>
        get() = languageCodes

    fun getLanguageCount(): Int {
        return languageCodes!!.size
    }

    /**
     * Nothing is reloaded here; the selection is refreshed only at construction or by the
     * project-changed broadcast.
     */
    override fun flush(context: Context) {}

    companion object GOLocaleManagerCompanion {

        private var instance: GOLocaleManager? = null
        private const val PREFERENCES_FILE_NAME = "goevent"

        fun obtain(context: Context): GOLocaleManager {
            if (instance == null) {
                instance = GOLocaleManager(context)
            }
            return instance!!
        }

        val deviceLocale: Locale
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale.getDefault(Locale.Category.DISPLAY)
            } else {
                Locale.getDefault()
            }
    }

    init {
        this.context = context.applicationContext
        preferences = PreferenceStore(PREFERENCES_FILE_NAME, context.applicationContext)
        // Any local broadcast with this action reloads the stored language through the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(projectChangedReceiver!!, IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_CHANGED"))
        loadLanguage()
    }
}
