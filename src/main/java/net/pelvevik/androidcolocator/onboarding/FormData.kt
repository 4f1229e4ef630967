package net.pelvevik.androidcolocator.onboarding

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.View

/**
 * The content of one onboarding page: texts, colours and buttons for the page bindings, and the
 * body paragraphs, spacing and dialog look for BaseOnboardingFragment. Each step's content
 * subclass fills it in.
 */
open class FormData(
    val title: String? = null,
    val description: String? = null,
    val bodyTexts: List<SpannableString> = emptyList(),
    // indent and spacing of the body paragraphs, in dp
    val indent: Int = 0,
    val spacing: Int = 0,
    val primaryButtonText: CharSequence? = null,
    val secondaryButtonText: String? = null,
    val tertiaryButtonText: String? = null,
    val secondaryButtonVisibility: Int = View.VISIBLE,
    val tertiaryButtonVisibility: Int = View.VISIBLE,
    val secondaryButtonDescription: String? = null,
    val tertiaryButtonDescription: String? = null,
    val buttonHint: String? = null,
    val buttonBackground: Drawable? = null,
    val privacyText: String? = null,
    val infoLink: String? = null,
    val titleColor: Int = 0,
    val bodyTextColor: Int = 0,
    val buttonTextColor: Int = 0,
    val privacyTextColor: Int = 0,
    // background and padding (px) when the page shows as a dialog
    val backgroundColor: Int = 0,
    val padding: Int = 0
)
