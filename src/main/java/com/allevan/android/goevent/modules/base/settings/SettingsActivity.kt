package com.allevan.android.goevent.modules.base.settings

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.allevan.android.goevent.gcframework.GCFragmentActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.ReminderManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity
import com.allevan.android.summerfest.R

/**
 * The user's settings: the reminder before favourite shows, and the onboarding run again.
 */
class SettingsActivity : GCFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        val reminders = ReminderManager.getInstance(this)
        findViewById<SwitchCompat>(R.id.settings_reminders).apply {
            isChecked = reminders.isEnabled
            setOnCheckedChangeListener { _, checked ->
                // Switched on, the reminder comes the project's default delay before each show.
                reminders.reminderTime = if (checked) {
                    ConfigManager2.getInstance(context).getString("feature_fav_reminder_default_delay").toLongOrNull() ?: -1L
                } else {
                    -1L
                }
            }
        }
        findViewById<Button>(R.id.settings_onboarding).setOnClickListener {
            startActivity(Intent(this, OnboardingActivity::class.java).putExtra("com.allevan.android.goevent.activity.settings", true))
        }
        findViewById<LinearLayout>(R.id.settings_layout).setBackgroundColor(
            ThemeManager.getInstance(this).getColor("application_general_background"))
    }
}
