/*
 * applyTheme is the only public entry point. It asks createStrokeDrawable for the border and sets
 * it as the background through ViewUtils, then sets the text and hint colors. Each color is looked
 * up by name from ThemeManager on every call, so the view takes whatever theme is current at that
 * moment.
 */
package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

/**
 * Styles an EditText with a transparent background, a stroke border and text colors taken from
 * ThemeManager.
 */
public class EditTextStyler {

    /**
     * The transparent fill lets whatever lies behind the view show through inside the border; the
     * stroke width is the edit_text_size dimension read in whole pixels.
     */
    private static Drawable createStrokeDrawable(Context context, int color){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.edit_text_size), color);

        return gradientDrawable;
    }

    public static final void applyTheme(EditText editText){
        // A null view is ignored rather than failing, so callers need no null check of their own.
        if(editText == null)
            return;

        Context context = editText.getContext();

        //Border:
        ViewUtils.setBackground(editText,
                createStrokeDrawable(
                        context,
                        ThemeManager.getInstance(context).getColor("button_background_disabled")));

        //Content
        editText.setTextColor(ThemeManager.getInstance(context).getColor("holo_theme"));
        editText.setHintTextColor(ThemeManager.getInstance(context).getColor("text_hint"));
    }
}
