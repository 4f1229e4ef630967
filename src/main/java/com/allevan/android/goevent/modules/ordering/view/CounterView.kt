package com.allevan.android.goevent.modules.ordering.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A quantity picker: minus, the count, plus. The count stays at 1 or more.
 */
class CounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var onChange: (() -> Unit)? = null

    private val countView = TextView(context).apply { gravity = Gravity.CENTER }

    var count: Int = 1
        set(value) {
            field = maxOf(1, value)
            countView.text = field.toString()
            onChange?.invoke()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(Button(context).apply {
            text = "-"
            setOnClickListener { count -= 1 }
        })
        addView(countView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(Button(context).apply {
            text = "+"
            setOnClickListener { count += 1 }
        })
        countView.text = count.toString()
    }

    /**
     * Back to a count of 1.
     */
    fun reset() {
        count = 1
    }
}
