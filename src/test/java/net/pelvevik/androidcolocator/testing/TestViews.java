package net.pelvevik.androidcolocator.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Searches through a shown view tree, for the tests that read screens. */
public final class TestViews {

    private TestViews() {
    }

    /** Adds the text of every TextView in the tree, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** The first view in the tree with the given tag (the menus tag their buttons with the feature key), or null. */
    public static View findByTag(View view, Object tag) {
        return find(view, tag, null);
    }

    /** The first TextView in the tree that shows the given text, or null. */
    public static View withText(View view, String text) {
        return find(view, null, text);
    }

    private static View find(View view, Object tag, String text) {
        if (tag != null ? tag.equals(view.getTag()) : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tag, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
