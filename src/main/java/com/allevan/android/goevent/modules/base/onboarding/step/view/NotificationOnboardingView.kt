package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OnboardingBinding2
import net.pelvevik.androidcolocator.onboarding.FormData
import net.pelvevik.androidcolocator.onboarding.NotificationOnboardingFragment

/**
 * The notification step: the onboarding page with the notifications toggle in its body; the
 * buttons hand over to the fragment, which saves the toggle on the positive one.
 */
open class NotificationOnboardingView(
    private val fragment: NotificationOnboardingFragment,
    context: Context
) : FrameLayout(context) {

    private val binding: OnboardingBinding2 =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.onboarding_page, this, true)

    /** Holds the toggles the fragment reads when the user goes on. */
    val bodyContainerLayout: LinearLayout
        get() = binding.bodyContainer

    /** Whether the toggle starts on: on the first run the step offers to turn reminders on. */
    protected open fun isToggleChecked(): Boolean = true

    protected open fun createContent(): FormData {
        val texts = ConfigManager.getInstance(context)
        val color = ThemeManager.getInstance(context).getColor("onboarding_main_color")
        return FormData(
            primaryButtonText = texts.getString(100),
            secondaryButtonText = texts.getString(101),
            tertiaryButtonVisibility = View.GONE,
            titleColor = color,
            bodyTextColor = color,
            buttonTextColor = color
        )
    }

    fun render() {
        binding.setOnboardingPage(createContent())

        val toggle = SwitchCompat(context)
        // The fragment finds this toggle by its text.
        toggle.text = ConfigManager.getInstance(context).getString(106928)
        toggle.setTextColor(ThemeManager.getInstance(context).getColor("onboarding_main_color"))
        toggle.isChecked = isToggleChecked()
        bodyContainerLayout.removeAllViews()
        bodyContainerLayout.addView(toggle)

        binding.primaryButton.setOnClickListener { fragment.onPositiveAction() }
        binding.secondaryButton.setOnClickListener { fragment.onNegativeAction() }
        binding.executePendingBindings()
    }
}
