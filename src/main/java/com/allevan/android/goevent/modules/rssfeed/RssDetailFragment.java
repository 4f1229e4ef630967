/*
 * Builds the HTML page for one feed item's detail view from the fragment arguments, with colors
 * taken from the current theme. The whole page comes from a single String.format call: six
 * positional slots take colors, and the rest take the title, date, optional image and body.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.text.Html;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.ThemeColors;

import net.pelvevik.androidcolocator.web.WebContentFragment;

/**
 * Reads the RSS_ELEMENT_* extras that the list screen puts in its bundle, so getArguments() must
 * not be null when the page is built.
 */
public class RssDetailFragment extends WebContentFragment {

    @Override
    public String getWebContent() {
        // Arguments map by position: 1 to 6 are the background, text, link, pressed link, heading
        // and date colors; 7 is the title, 8 the date, 9 the image paragraph and 10 the content.
        // The title is stripped of markup and escaped, and the image URL is escaped for the src
        // attribute. The date and content are inserted as given, so the content keeps its own
        // HTML. An empty or missing image gives an empty string instead of an img element.
        return String.format(
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">" +
                        "<html><head>" +
                        "   <meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=yes, width=device-width\"/>" +
                        "   <style type=\"text/css\">" +
                        "       * {" +
                        "           padding:0;" +
                        "           margin:0;" +
                        "       }" +
                        "       body {" +
                        "           background-color:%1$s;" +
                        "           padding:10px;" +
                        "           font-size:16px;" +
                        "           color:%2$s;" +
                        "       }" +
                        "       a, a:visited {" +
                        "           color:%3$s;" +
                        "           text-decoration:underline;" +
                        "       }" +
                        "       a:hover, a:active {" +
                        "           color:%4$s;" +
                        "           text-decoration:underline;" +
                        "       }" +
                        "       img {" +
                        "            display: block;" +
                        "           margin: 0 auto;" +
                        "           width: 267px;" +
                        "           height: auto;" +
                        "           text-align: center;" +
                        "       }" +
                        "       h1 {" +
                        "           font-size:18px;" +
                        "           font-weight:bold;" +
                        "           color:%5$s;" +
                        "       }" +
                        "       p.date {" +
                        "           font-size:15px;" +
                        "           color:%6$s;" +
                        "       }" +
                        "   </style>" +
                        "</head><body>" +
                        "   <h1>%7$s</h1>" +
                        "   <p class=\"date\">%8$s</p>" +
                        "   %9$s" +
                        "   %10$s" +
                        "</body></html>",
                ThemeColors.getHtmlColor(getContext(), "application_general_background"),
                ThemeColors.getHtmlColor(getContext(), "text"),
                ThemeColors.getHtmlColor(getContext(), "text_link"),
                ThemeColors.getHtmlColor(getContext(), "text_pressed"),
                ThemeColors.getHtmlColor(getContext(), "list_cell_title"),
                ThemeColors.getHtmlColor(getContext(), "list_cell_text"),
                toHtmlText(getArguments().getString("com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE")),
                getArguments().getString("com.allevan.android.goevent.extra.RSS_ELEMENT_DATE"),
                TextUtils.isEmpty(getArguments().getString("com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE")) ?
                        "" : String.format("<p><img src=\"%1$s\"></p>", TextUtils.htmlEncode(getArguments().getString("com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE"))),
                getArguments().getString("com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT"));
    }

    /**
     * Turns a title that may hold HTML into escaped plain text. For example, "Tom &amp;
     * <b>Jerry</b>" becomes "Tom & Jerry" after Html.fromHtml, then "Tom &amp; Jerry" after
     * htmlEncode, so tags lose their formatting and entities are not decoded twice. Null stays
     * null.
     */
    private static String toHtmlText(String html) {
        return (html == null) ? null : TextUtils.htmlEncode(Html.fromHtml(html).toString());
    }


}
