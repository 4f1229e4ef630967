package net.pelvevik.androidcolocator.common;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import net.pelvevik.androidcolocator.model.Schedule;
import net.pelvevik.androidcolocator.model.Show;

/**
 * Binding adapters for text views. The ones that style or word a view from the theme and text
 * configuration come with ThemeManager and ConfigManager.
 */
public class TextBindingUtils {

    /**
     * Reads the description out for the view and the hint as the label of its click action.
     */
    public static void setAccessibilityText(View view, final String description, final String hint) {
        view.setContentDescription(description);
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (hint != null) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            AccessibilityNodeInfoCompat.ACTION_CLICK, hint));
                }
            }
        });
    }

    /**
     * Makes the links in the view's text clickable, or plain text again.
     */
    public static void setLinksEnabled(TextView view, boolean enabled) {
        view.setMovementMethod(enabled ? LinkMovementMethod.getInstance() : null);
    }

    /**
     * The configured text with this id.
     */
    public static void setLocalizedText(TextView view, int textId) {
        view.setText(ConfigManager.getInstance(view.getContext()).getString(textId));
    }

    /**
     * The theme colour with this name.
     */
    public static void setTextColor(TextView view, String colorName) {
        view.setTextColor(ThemeManager.getInstance(view.getContext()).getColor(colorName));
    }

    /**
     * The theme colour with this name for the links in the text.
     */
    public static void setLinkColor(TextView view, String colorName) {
        view.setLinkTextColor(ThemeManager.getInstance(view.getContext()).getColor(colorName));
    }

    /**
     * The app icon with this name after the text, tinted with the named theme colour.
     */
    public static void setTrailingIcon(TextView view, String iconName, String colorName) {
        ThemeManager themeManager = ThemeManager.getInstance(view.getContext());
        Drawable icon = ImageViewBindings.getDrawable(view.getContext(), iconName);
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(themeManager.getColor(colorName), PorterDuff.Mode.SRC_ATOP);
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * The slot's start and end times, after its weekday when withDay is true; no slot or no start
     * time clears the text.
     */
    public static void setScheduleText(TextView view, Schedule schedule, Boolean withDay) {
        if (schedule == null || schedule.getTimeStart() == null) {
            view.setText(null);
            return;
        }
        String times = DateFormatter.formatTimeRange(view.getContext(), schedule.getDateStart(), schedule.getTimeStart(),
                schedule.getDateEnd(), schedule.getTimeEnd(), schedule.getDateStart());
        view.setText(Boolean.TRUE.equals(withDay) && schedule.getDateStart() != null
                ? DateFormatter.formatDayName(view.getContext(), schedule.getDateStart()) + " " + times : times);
    }

    /**
     * The show's weekday and times, then its venue when withVenue is true; no show or no start time
     * clears the text.
     */
    public static void setDetails(TextView view, Show show, Boolean withVenue) {
        if (show == null || show.getShowTimeStart() == null) {
            view.setText(null);
            return;
        }
        String details = DateFormatter.formatTimeRange(view.getContext(), show.getShowDateStart(), show.getShowTimeStart(),
                show.getShowDateEnd(), show.getShowTimeEnd(), show.getRefDate());
        if (show.getShowDateStart() != null) {
            details = DateFormatter.formatDayName(view.getContext(), show.getShowDateStart()) + " " + details;
        }
        view.setText(Boolean.TRUE.equals(withVenue) && show.getVenue() != null ? details + ", " + show.getVenue().getTitle() : details);
    }

    /**
     * The show's day and date, after the title of its artist or event when withTarget is true; no
     * show or no date clears the text.
     */
    public static void setShowTitle(TextView view, Show show, Boolean withTarget) {
        if (show == null || show.getShowDateStart() == null) {
            view.setText(null);
            return;
        }
        String date = DateFormatter.format(view.getContext(), DateFormatter.Format.EEEdMMMM, show.getShowDateStart());
        view.setText(Boolean.TRUE.equals(withTarget) && show.getTarget() != null ? show.getTarget().getTitle() + ", " + date : date);
    }

    /** The show's start and end times; no show or no start time clears the text. */
    public static void setShowSubtitle(TextView view, Show show) {
        view.setText(show == null || show.getShowTimeStart() == null ? null : DateFormatter.formatTimeRange(view.getContext(),
                show.getShowDateStart(), show.getShowTimeStart(), show.getShowDateEnd(), show.getShowTimeEnd(), show.getRefDate()));
    }
}
