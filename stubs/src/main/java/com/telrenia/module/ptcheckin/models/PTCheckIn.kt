// Stand-in for the events-platform SDK's check-in model (the SDK is not served).
package com.telrenia.module.ptcheckin.models

import android.graphics.Color
import android.widget.TextView
import com.google.gson.JsonObject
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia

class PTText(val text: String?, val color: String?) {
    fun applyTo(view: TextView) {
        text?.let { view.text = it }
        color?.let { view.setTextColor(Color.parseColor(it)) }
    }
}

class PTCheckIn(val aqImg: PTMedia?, val bg: PTMedia?, val title: PTText?, val subtitle: PTText?) {

    /** Parts this check-in lacks come from the style. */
    fun withStyle(style: PTCheckIn) =
        PTCheckIn(aqImg ?: style.aqImg, bg ?: style.bg, title ?: style.title, subtitle ?: style.subtitle)

    companion object {
        /** JSON: aqImg, bg (image URL or "#RRGGBB"), title and subtitle ({text, color}). */
        fun from(json: JsonObject): PTCheckIn {
            fun media(key: String) = PTImage.parse(json.get(key)?.asString)?.let { PTMedia(img = it) }
            fun text(key: String) = json.getAsJsonObject(key)?.let { PTText(it.get("text")?.asString, it.get("color")?.asString) }
            return PTCheckIn(media("aqImg"), media("bg"), text("title"), text("subtitle"))
        }
    }
}
