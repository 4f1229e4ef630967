// Stand-in for the events-platform SDK's form types (the SDK is not served): a form of text items with the answers
// a user gives, and the form's style template.
package com.telrenia.module.formmodule.form.types

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.widget.Button
import com.google.gson.Gson
import com.telrenia.module.ptcore.models.PTImage

/** One question; answer is what the user typed, null until then. */
class PTFormItem(val id: String, val title: String?, val required: Boolean, var answer: String? = null)

/** JSON: {"id", "items": [{"id", "title", "required"}]}. */
class PTForm(val id: String, private val items: List<PTFormItem>) : Parcelable {
    fun items(): List<PTFormItem> = items

    /** The answers given, as JSON by item id. */
    val answers: String get() = Gson().toJson(items.filter { it.answer != null }.associate { it.id to it.answer })

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(items.size)
        items.forEach { dest.writeString(it.id); dest.writeString(it.title); dest.writeInt(if (it.required) 1 else 0); dest.writeString(it.answer) }
    }

    companion object CREATOR : Parcelable.Creator<PTForm> {
        override fun createFromParcel(source: Parcel) = PTForm(source.readString()!!, List(source.readInt()) {
            PTFormItem(source.readString()!!, source.readString(), source.readInt() == 1, source.readString())
        })
        override fun newArray(size: Int) = arrayOfNulls<PTForm>(size)
    }
}

class PTFormButton(val text: String?, val color: String?) {
    fun styleButton(button: Button) {
        text?.let { button.text = it }
        color?.let { button.setBackgroundColor(Color.parseColor(it)) }
    }
}

/** JSON: {"background": image URL or "#RRGGBB", "submit": {"text", "color"}}. */
class PTFormStyle(private val background: String?, private val submit: PTFormButton?) {
    fun backgroundImage(): PTImage? = PTImage.parse(background)
    fun submitButton(): PTFormButton? = submit
}
