package com.allevan.android.goevent.modules.ordering.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.allevan.android.goevent.modules.ordering.model.Choice
import com.allevan.android.goevent.modules.ordering.model.ItemVariation

/**
 * The choices of one variation under its name, each with its extra price. A variation without
 * multiple allows one choice at a time.
 */
@SuppressLint("ViewConstructor")
class VariationSelectorView(val variation: ItemVariation, context: Context) : LinearLayout(context) {

    var onChange: (() -> Unit)? = null

    private val choiceViews = ArrayList<ChoiceView>()

    /**
     * A check box standing for one choice.
     */
    class ChoiceView(context: Context, val choice: Choice?) : CheckBox(context)

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { text = variation.name })
        variation.choices.forEach { choice ->
            val view = ChoiceView(context, choice).apply {
                text = choice.price?.let { "${choice.name} (+${it.format()})" } ?: choice.name
            }
            view.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked && !variation.multiple) {
                    choiceViews.filter { it !== button }.forEach { it.isChecked = false }
                }
                onChange?.invoke()
            }
            choiceViews.add(view)
            addView(view)
        }
    }

    fun getCheckedSequence(): Sequence<ChoiceView> = choiceViews.asSequence().filter { it.isChecked }

    /**
     * Checks the choices with these ids and unchecks the others.
     */
    fun setSelected(choiceIds: List<String>) {
        choiceViews.forEach { it.isChecked = it.choice?.id in choiceIds }
    }
}
