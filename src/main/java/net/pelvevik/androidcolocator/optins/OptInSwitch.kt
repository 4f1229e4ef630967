package net.pelvevik.androidcolocator.optins

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.allevan.android.goevent.goframework.optins.model.NotificationOptIns

/**
 * A switch for one notification opt-in; the onboarding saves its checked state under the opt-in's id.
 */
class OptInSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {
    var optIns: NotificationOptIns? = null
}
