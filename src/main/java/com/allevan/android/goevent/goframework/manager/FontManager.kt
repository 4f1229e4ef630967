/*
 * Supplies app fonts in three forms: CSS @font-face rules for web content, built from the asset
 * font file names; Typeface objects loaded from font resources and cached by resource id; and
 * button text spread out by scaled non-breaking spaces. The three file names must be set before
 * buildFontFaceCss is called, or it emits no rules.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ScaleXSpan
import android.util.SparseArray
import android.util.TypedValue
import android.widget.Button
import com.allevan.android.summerfest.R
import androidx.core.content.res.ResourcesCompat

object FontManager {
    private val typefaceCache = SparseArray<Typeface?>()
    var regularFontFile: String? = null
    var boldFontFile: String? = null
    var italicFontFile: String? = null

    fun buildFontFaceCss(): String {
        return if (boldFontFile != null && italicFontFile != null && regularFontFile != null) {
            "  @font-face {" +
                    "  font-family: AppFontBold;" +
                    "  src: url('file:///android_asset/fonts/$boldFontFile');" +
                    "  }" +
                    "  @font-face {" +
                    "  font-family: AppFontItalic;" +
                    "  src: url('file:///android_asset/fonts/$italicFontFile');" +
                    "  }" +
                    "  @font-face {" +
                    "  font-family: AppFontRegular;" +
                    "  src: url('file:///android_asset/fonts/$regularFontFile');" +
                    "  }"
        } else ""
    }

    fun getTypeface(context: Context, resId: Int): Typeface? {
        // A null cache entry triggers a fresh load, including one stored after getFont returned
        // null.
        var typeface: Typeface? = typefaceCache[resId]
        if (typeface == null) {
            try {
                typeface = ResourcesCompat.getFont(context, resId)
                typefaceCache.append(resId, typeface)
            } catch (_: Resources.NotFoundException) {
            }
        }
        return typeface
    }

    fun setKernedText(text: CharSequence, button: Button?) {
        val value = TypedValue()
        // The dimension is read as a plain float and used as the horizontal scale of each inserted
        // space. With a null button nothing is read and no text is set.
        button?.context?.resources?.getValue(R.dimen.spotify_kerning, value, true)
        button?.text = applyLetterSpacing(text, value.float)
    }

    // Inserts a horizontally scaled non-breaking space between each pair of characters
    private fun applyLetterSpacing(text: CharSequence?, scaleXSpacing: Float): Spannable? {
        if (text == null) {
            return null
        }
        // Text shorter than two characters has no gap to fill and is returned unchanged as a
        // Spannable.
        if (text.length < 2) {
            return if (text is SpannableString) {
                text
            } else {
                SpannableString(text)
            }
        }

        // A SpannableStringBuilder passed in is edited in place rather than copied.
        val spannable: SpannableStringBuilder = if (text is SpannableStringBuilder) {
            text
        } else {
            SpannableStringBuilder(text)
        }

        var index = text.length - 1

        // Walking from the end keeps the lower indices valid after each insert. For "abc", index 2
        // gives "ab c" and then index 1 gives "a b c", and each space gets its own ScaleXSpan.
        while (index >= 1) {
            spannable.insert(index, "\u00A0")
            spannable.setSpan(
                ScaleXSpan(scaleXSpacing),
                index,
                index + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            --index
        }

        return spannable
    }
}
