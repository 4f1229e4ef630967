// Stand-in for the events-platform SDK's form module parts (the SDK is not served): the form view with a field per
// item, the check of required items, the style loader, the answers kept per namespace, and the form's listener.
package com.telrenia.module.formmodule.form

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.PTJsonTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher

/** Told when a filled-in form is submitted. */
interface FormHost {
    fun onFormSubmitted(form: PTForm)
}

/** The text to show on an item that can't be sent yet: a required item without an answer. */
class FormItemHandler {
    fun textFor(item: PTFormItem): String? = if (item.required && item.answer.isNullOrBlank()) "Required" else null
}

class FormTemplateLoader(fetcher: IJsonConfigFetcher) : PTJsonTemplateLoader<PTFormStyle>(fetcher, PTFormStyle::class.java)

/** Keeps a form's answers in the namespace's preferences, by form id. */
class FormCache(namespace: String) {
    private val prefs = PTCore.core.context.getSharedPreferences(namespace, Context.MODE_PRIVATE)

    suspend fun save(form: PTForm) = prefs.edit().putString(form.id, form.answers).apply()

    suspend fun restore(form: PTForm) {
        val kept = prefs.getString(form.id, null)?.let { Gson().fromJson(it, JsonObject::class.java) } ?: return
        form.items().forEach { item -> kept.get(item.id)?.let { item.answer = it.asString } }
    }
}

/** A title and a text field per item; typing sets the item's answer. */
class PTFormView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var form: PTForm? = null
        private set

    init {
        orientation = VERTICAL
    }

    fun bind(form: PTForm, style: PTFormStyle?) {
        this.form = form
        removeAllViews()
        form.items().forEach { item ->
            addView(TextView(context).apply { text = item.title })
            addView(EditText(context).apply {
                tag = item.id
                setText(item.answer)
                doAfterTextChanged { item.answer = it?.toString() }
            })
        }
    }

    /** Shows the text on the item's field. */
    fun addItem(item: PTFormItem, text: String) {
        findViewWithTag<EditText>(item.id)?.error = text
    }
}
