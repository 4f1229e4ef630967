/*
 * Base for onboarding step fragments that can be embedded or shown as a dialog. Each step holds
 * its FormData in content, builds indented body lines that each carry a drawn chevron, wires the
 * positive, negative and info buttons, and reports progress to an OnboardingCallback taken from
 * the host activity in onAttach. The show overrides set showingAsDialog, and applyDialogLayout and
 * proceed read it, so dialog styling and dismissal depend on which entry point was used.
 * Subclasses supply section and override onPositiveAction; the default negative action tracks the
 * section and proceeds.
 */
package net.pelvevik.androidcolocator.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.base.onboarding.OnboardingCallback
import com.allevan.android.goevent.modules.base.onboarding.OnboardingHost
import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.common.InternalLinkRouter
import net.pelvevik.androidcolocator.common.UrlIntentFactory
import net.pelvevik.androidcolocator.metrics.ViewMetric

abstract class BaseOnboardingFragment : GOBaseFragment(), OnboardingHost {
    /**
     * Step data; with it null, populateBody and applyDialogLayout do nothing and bindInfoButton
     * hides the info views.
     */
    open var content: FormData? = null
    /**
     * Set in onCreateView to the parent the framework passes, which may be null.
     */
    var container: ViewGroup? = null
        private set

    open var onboardingCallback: OnboardingCallback? = null
    /**
     * Only the three show overrides set this, and nothing resets it, so a step added through a
     * plain transaction stays false.
     */
    var showingAsDialog: Boolean = false
        private set
    abstract val section: ViewMetric.AudioProvider.OnboardingSection

    override val viewMetric: ViewMetric
        get() = ViewMetric.AudioProvider.fromName(javaClass.simpleName)

    override fun getOnboardingService(): GOBaseFragment = this

    override val isFastBackgroundDrawingRequested: Boolean
        get() = fastBackgroundDrawingRequested

    private var fastBackgroundDrawingRequested = false

    /**
     * Returns without touching existing views when content is null or has no body texts; otherwise
     * replaces every child with one TextView per entry, all sharing content's indent and spacing.
     */
    protected fun populateBody(bodyContainer: LinearLayout) {
        val data = content ?: return
        if (data.bodyTexts.isEmpty()) return
        bodyContainer.removeAllViews()
        data.bodyTexts.forEach { bodyText ->
            bodyContainer.addView(createBodyText(bodyText, data.indent, data.spacing))
        }
    }

    /**
     * A blank string yields an unstyled empty TextView that acts as a spacer. For other strings,
     * indent and spacing are scaled by density: indent 16 and spacing 8 at density 2.0 give a 32
     * px leading margin and a 16 px bottom margin.
     */
    private fun createBodyText(string: SpannableString, lead: Int, spacing: Int): TextView? {
        val context = context ?: return null
        val textView = AppCompatTextView(context)

        if (!string.isBlank()) {
            val density = this.resources.displayMetrics.density
            val indentPx = (lead * density).toInt()
            val spacingPx = (spacing * density).toInt()

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, spacingPx)
            textView.layoutParams = params
            textView.gravity = Gravity.START
            textView.setTextColor(ThemeManager.getInstance(textView.context).getColor("onboarding_main_color"))
            // textSize is in sp, so the pixel dimension is divided by density: 28 px at density
            // 2.0 gives 14.
            textView.textSize = textView.resources.getDimension(R.dimen.text_small) / textView.resources.displayMetrics.density
            // The span covers only the first character, which exists because the string is not
            // blank; setSpan changes the caller's SpannableString itself.
            string.setSpan(ChevronLeadingMarginSpan(indentPx), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            textView.text = string
        }
        return textView
    }

    @Suppress("ConstantConditionIf")
    protected inner class ChevronLeadingMarginSpan(private val indent: Int) : LeadingMarginSpan {

        override fun getLeadingMargin(first: Boolean): Int = indent

        override fun drawLeadingMargin (
            canvas: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
        ) {
            // start is the offset of the line being drawn, so wrapped lines after the first get
            // the margin without a chevron.
            if ((text as Spanned).getSpanStart(this) == start) {
                // The Paint is shared with text drawing, so its style is saved and restored around
                // the chevron.
                val style = p.style
                p.style = Paint.Style.FILL
                val chevron = "\u3009"
                // Drawn at x 0 with its baseline at the line bottom minus the descent, so it lines
                // up with the text on that line.
                canvas.drawText(chevron, 0f, bottom - p.descent(), p)
                p.style = style
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the activity exists but does not implement OnboardingCallback, a callback set earlier
        // from outside is kept; a null activity clears it.
        if (activity == null || activity is OnboardingCallback) {
            onboardingCallback = activity as? OnboardingCallback
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.container = container
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        onFragmentStarted()
    }

    protected fun finishOnboarding() {
        onboardingCallback?.onboardingIsFinished()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showingAsDialog = true
        super.show(manager, tag)
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        showingAsDialog = true
        super.showNow(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        showingAsDialog = true
        return super.show(transaction, tag)
    }

    @CallSuper
    open fun updateContentViews() { }

    /**
     * Maps the section's title to a metric and tracks it; nothing is tracked while detached.
     */
    fun trackSectionView() {
        context?.let { context ->
            GOAnalyticsManager.from(context).track(ViewMetric.AudioProvider.fromTitle(section.title))
        }

    }

    open fun onPositiveAction() { }
    open fun onFragmentStarted() { }
    /**
     * The positive action does nothing by default, so subclasses must call proceed themselves,
     * while the negative path always tracks and proceeds.
     */
    open fun onNegativeAction() {
        trackSectionView()
        proceed()
    }

    protected fun bindButtons(positiveButton: AppCompatButton, negativeButton: AppCompatButton) {
        positiveButton.setOnClickListener(::onPositiveClick)
        negativeButton.setOnClickListener(::onNegativeClick)
    }

    private fun onPositiveClick(view: View) { onPositiveAction() }
    private fun onNegativeClick(view: View) { onNegativeAction() }

    /**
     * Runs only for dialogs with content and a window: full width, wrap-content height, background
     * colour, padding on three sides with none at the bottom. Android requires requestFeature
     * before the window's content is set, so this must run early.
     */
    protected fun applyDialogLayout(mainLayout: ConstraintLayout, scrollView: ScrollView) {
        if (showingAsDialog) content?.let { content ->
            @ColorInt val color = content.backgroundColor
            @Px val padding = content.padding
            dialog?.window?.let { window ->
                val attrs = window.attributes
                scrollView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
                attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
                mainLayout.setBackgroundColor(color)
                mainLayout.setPadding(padding, padding, padding, 0)
                window.attributes = attrs
                window.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }
    }

    /**
     * The link is captured when the buttons are bound; a blank or missing link makes both views
     * INVISIBLE, so they keep their layout space.
     */
    protected fun bindInfoButton(infoButton: AppCompatButton, infoText: AppCompatTextView) {
        content?.infoLink.let { info ->
            if (info.isNullOrBlank()) {
                infoText.visibility = View.INVISIBLE
                infoButton.visibility = View.INVISIBLE
            } else {
                infoButton.setOnClickListener { view -> onInfoClick(info, view) }
            }
        }
    }

    private fun onInfoClick(link: String?, view: View) { openInfoLink(link) }

    private fun openInfoLink(link: String?) {
        if (!link.isNullOrBlank()) {
            // check if the link is to an internal part of the app
            if (link.startsWith("internal://") && InternalLinkRouter.hasInternalTarget(context, link)) {
                activity?.startActivity(InternalLinkRouter.resolveInternalLink(context, link))
            } else {
                activity?.startActivity(
                    UrlIntentFactory.createUrlIntent(
                        context,
                        link
                    )
                )
            }
        }
    }

    /**
     * The callback is told first, then a dialog dismisses itself; embedded steps rely on the
     * callback to move on.
     */
    open fun proceed() {
        onboardingCallback?.proceedToNextStep()
        if (showingAsDialog) dismiss()
    }
}
