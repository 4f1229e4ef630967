/*
 * Notification onboarding step that renders a NotificationOnboardingView and, on the positive
 * action, reads the switches in its body to save opt-in choices and set the reminder time before
 * proceeding. notificationOnboardingView is lateinit and assigned in onCreateView, which also lets
 * a subclass swap in a different view; saveOptIns reads that view, so it only works after
 * onCreateView has run. The step is always offered.
 */
package net.pelvevik.androidcolocator.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat

import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ReminderManager
import com.allevan.android.goevent.goframework.optins.model.NotificationOptIns
import com.allevan.android.goevent.modules.base.onboarding.step.view.NotificationOnboardingView

import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.optins.OptInStore
import net.pelvevik.androidcolocator.optins.OptInSwitch

open class NotificationOnboardingFragment : BaseOnboardingFragment() {

    override val section: ViewMetric.AudioProvider.OnboardingSection =
        ViewMetric.AudioProvider.OnboardingSection.NOTIFICATION
    /**
     * Public so a subclass's onCreateView can assign a different view that saveOptIns then reads.
     */
    lateinit var notificationOnboardingView: NotificationOnboardingView

    private fun createOptInStore(): OptInStore = OptInStore(context)

    private fun getTextManager(): ConfigManager = ConfigManager.getInstance(context)

    /**
     * Only direct children of the body container are checked. Each OptInSwitch with opt-ins
     * becomes one entry keyed by its id, and a later switch with the same id overwrites an earlier
     * one. A plain SwitchCompat whose text equals the configured label sets the reminder time. The
     * map is saved even when empty.
     */
    private fun saveOptIns() {
        val optIns = mutableMapOf<Int, NotificationOptIns>()

        // label of the general notifications toggle
        val prefText = getTextManager().getString(106928)

        val bodyContainerLayout = notificationOnboardingView.bodyContainerLayout

        with(bodyContainerLayout) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)

                if (child is SwitchCompat) {
                    if (child is OptInSwitch) {
                        val childOptIns = child.optIns
                        if (childOptIns != null) {
                            optIns[childOptIns.id] = NotificationOptIns(childOptIns.id, childOptIns.description, child.isChecked)
                        }
                    } else if (child.text == prefText) {
                        // only the notification toggle changes the alert settings
                        applyNotificationToggle(child.isChecked)
                    }
                }
            }
        }

        // save all opt ins.
        createOptInStore().save(optIns)
    }

    /**
     * false turns reminders off with -1; true or null restores the default alert time. Nothing
     * changes while detached.
     */
    private fun applyNotificationToggle(enabled: Boolean?) {
        context?.let {
            //notification switch is off
            if (enabled == false) {
                ReminderManager.getInstance(it).reminderTime = -1
            } else {
                ReminderManager.getInstance(it).reminderTime = ReminderManager.getInstance(it).defaultAlertTime
            }
        }
    }

    override fun isOnboardingNeeded(context: Context): Boolean = true

    /**
     * Choices are saved before proceed, so they are stored before a dialog dismisses or the next
     * step starts.
     */
    override fun onPositiveAction() {
        super.onPositiveAction()
        saveOptIns()
        proceed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context?.let {
            notificationOnboardingView = NotificationOnboardingView(this, it)
        }

        notificationOnboardingView.render()

        return notificationOnboardingView
    }
}
