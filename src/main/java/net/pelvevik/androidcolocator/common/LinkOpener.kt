package net.pelvevik.androidcolocator.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.fragment.app.Fragment
import com.allevan.android.goevent.gcframework.util.MessageUtils
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.GOBlurModalActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.web.WebContentFragment
import java.net.URLDecoder

class LinkOpener {

    /**
     * Each key is the name of a ConfigManager2 boolean. OpenInsideApp controls the open methods,
     * and OpenTicketInsideApp is checked only by createIntent.
     */
    enum class LinkAction(val key: String) {
        OpenInsideApp("webview_links_samepage_android"),
        OpenTicketInsideApp("ticketing_samepage_android")
    }

    private val externalPrefix: String = "external://"

    /**
     * The value is not cached, so a config change takes effect on the next link.
     */
    private fun isFeatureEnabled(context: Context, action: LinkAction) =
        ConfigManager2.getInstance(context).getBoolean(action.key)

    private fun isOpenInsideApp(context: Context) = isActionEnabled(context,
        LinkAction.OpenInsideApp
    )

    private fun decodeExternalUrl(url: String): String {
        return LinkResolver.normalizeLink(
            LinkResolver.LinkType.UNKNOWN,
            URLDecoder.decode(url.replace(externalPrefix, ""), "UTF-8")
        )
    }

    private fun createViewIntent(url: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
    }

    /**
     * These arguments are passed with ActivityLauncher.intentFor to open WebContentFragment on the
     * given URL.
     */
    private fun buildArgs(url: String): Bundle {
        return Bundle().apply {
            putString("com.allevan.android.goevent.extra.URL", url)
            putBoolean("com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW", true)
        }
    }

    private fun isActionEnabled(context: Context, action: LinkAction) =
        isFeatureEnabled(context, action)

    private object SpanReplacer {

        fun <Src, Dst> replaceSpans(
            original: Spanned,
            type: Class<Src>,
            converter: SpanConverter<Src, Dst>
        ): Spannable where Src : CharacterStyle, Dst : CharacterStyle {
            // The spans are copied into a new SpannableString, so the caller's Spanned is left
            // unchanged. getSpans returns an array taken before the loop, so adding converted
            // spans inside the loop does not feed them back into it.
            val userString = SpannableString(original)
            for (span in userString.getSpans(0, userString.length, type)) {
                val start = userString.getSpanStart(span)
                val end = userString.getSpanEnd(span)
                val flags = userString.getSpanFlags(span)

                // The old span is removed first, so the range ends up with only the converted
                // span. That span gets the same start, end and flags.
                userString.removeSpan(span)
                userString.setSpan(converter.convert(span), start, end, flags)
            }
            return userString
        }

        interface SpanConverter<in Src, out Dst>
                where Src : CharacterStyle, Dst : CharacterStyle {
            fun convert(source: Src): Dst
        }
    }

    private inner class UrlSpanConverter(private val context: Context?) :
        SpanReplacer.SpanConverter<URLSpan, ExternalLinkSpan> {

        override fun convert(source: URLSpan): ExternalLinkSpan = ExternalLinkSpan(
            context,
            source.url
        )
    }

    /**
     * A null context makes taps do nothing. The click builds a fresh LinkOpener, whose only field
     * is the constant prefix, so it behaves the same as the enclosing instance.
     */
    private inner class ExternalLinkSpan(
        private val context: Context?,
        val url: String
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            context?.let { LinkOpener().openUrl(it, url) }
        }
    }

    /**
     * Only a leading prefix counts, which matches the checks in the open methods.
     */
    fun isExternalLink(url: String): Boolean {
        return url.startsWith(externalPrefix)
    }

    fun createIntent(
        context: Context,
        url: String
    ): Intent {
        return if (isActionEnabled(context, LinkAction.OpenTicketInsideApp)) {
            ActivityLauncher.intentFor(
                context,
                GOBlurModalActivity::class.java,
                WebContentFragment::class.java,
                buildArgs(url)
            )
        } else {
            createViewIntent(url)
        }
    }

    fun openLink(context: Context, fragment: Fragment, url: String) {
        fragment.startActivity(
            when {
                url.startsWith(externalPrefix) -> createViewIntent(decodeExternalUrl(url))
                isOpenInsideApp(context) -> {
                    ActivityLauncher.intentFor(
                        fragment.activity,
                        GOBlurModalActivity::class.java,
                        WebContentFragment::class.java,
                        buildArgs(url)
                    )
                }
                else -> createViewIntent(url)
            }
        )
    }

    fun openUrlInFragment(context: Context, fragment: GOBaseFragment, url: String) {
        when {
            url.startsWith(externalPrefix) -> fragment.startActivity(createViewIntent(decodeExternalUrl(url)))
            url.startsWith("internal://") && InternalLinkRouter.hasInternalTarget(
                context,
                url
            ) -> {
                val finalIntent = InternalLinkRouter.resolveInternalLink(context, url)
                // This branch starts the activity from the context rather than the fragment.
                context.startActivity(finalIntent)
            }
            isOpenInsideApp(context) -> {
                // Here in-app pages open in the one-screen activity instead of the modal one.
                fragment.startActivity(
                    ActivityLauncher.intentFor(
                        context,
                        WebContentFragment::class.java,
                        buildArgs(url)
                    )
                )
            }
            else -> fragment.startActivity(createViewIntent(url))
        }
    }

    /** Opens the url, showing an error message when no activity can handle it. */
    fun openUrl(context: Context, url: String) {
        // An empty URL returns without starting anything or showing a message.
        if (url.isEmpty()) {
            return
        }

        val finalIntent: Intent = when {
            url.startsWith(externalPrefix) -> createViewIntent(decodeExternalUrl(url))
            url.startsWith("internal://") && InternalLinkRouter.hasInternalTarget(
                context,
                url
            ) -> InternalLinkRouter.resolveInternalLink(context, url)
            isOpenInsideApp(context) -> {
                ActivityLauncher.intentFor(
                    context,
                    GOBlurModalActivity::class.java,
                    WebContentFragment::class.java,
                    buildArgs(url)
                )
            }
            else -> createViewIntent(url)
        }

        try {
            context.startActivity(finalIntent)
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler is caught. The message text is config string 112, shown with
            // the "ERROR_DEFAULT" code.
            MessageUtils.showError(context, ConfigManager.getInstance(context).getString(112), "ERROR_DEFAULT")
        }
    }

    fun replaceUrlSpans(context: Context?, html: Spanned): Spannable {
        return SpanReplacer.replaceSpans(html, URLSpan::class.java, UrlSpanConverter(context))
    }
}
