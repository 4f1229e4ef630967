/*
 * Popup whose footer holds a themed button that opens the schedule screen on its timeline. The
 * constructor builds the button and adds it to the footer. The fragment then shows or hides that
 * footer with showFooter and hideFooter, depending on what it is displaying.
 */
package net.pelvevik.androidcolocator.whatson;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.drawable.MenuBarIconDrawable;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.schedule2.ScheduleShowsFragment;

public class WhatsOnPopup extends GCPopup {
    private AutoColorTextView timetableButton;

    public WhatsOnPopup(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        // Inflated with the footer layout as parent, for its layout params only, without
        // attaching; addFooterView attaches it at the end of setup.
        timetableButton =
                (AutoColorTextView) LayoutInflater.from(getContext()).inflate(R.layout.whatson_popup_timetable_button, getFooterLayout(), false);
        timetableButton.setTextColor(ThemeManager.getInstance(getContext()).getColorWithPressed("button_text", "button_text_pressed"));
        // The left compound drawable is a MenuBarIconDrawable; the other three sides stay empty.
        timetableButton.setCompoundDrawablesWithIntrinsicBounds(
                new MenuBarIconDrawable(getContext(), "whatsonpopup_button_timetableicon", "button_text"),
                null,
                null,
                null
        );
        // When pressed, the button is tinted with the theme's pressed background color using
        // SRC_ATOP.
        timetableButton.setPressedColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance(getContext()).getColor("button_background_pressed"), PorterDuff.Mode.SRC_ATOP));
        timetableButton.setClickable(true);
        ViewUtils.setBackground(timetableButton, GOImageManager.getInstance(getContext()).getPressableDrawable("transparent", "transparent"));

        timetableButton.setOnClickListener(timetableClickListener);

        // The text is set before the button is added, and setButtonText can be called again later
        // to reload it from ConfigManager.
        setButtonText();
        addFooterView(timetableButton);
    }

    /**
     * Hides the whole footer layout, not just the button; the null check makes it a no-op if setup
     * has not run.
     */
    public void hideFooter() {
        if (null != timetableButton) {
            getFooterLayout().setVisibility(View.GONE);
        }
    }

    public void setButtonText() {
        TextView button = this.timetableButton;
        if (null != button) {
            button.setText(ConfigManager.getInstance(getContext()).getString(50201));
        }
    }

    /**
     * Undoes hideFooter by making the footer layout visible again.
     */
    public void showFooter() {
        if (null != timetableButton) {
            getFooterLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when
     * setup assigns it to the button.
     */
    private View.OnClickListener timetableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putBoolean("com.allevan.android.goevent.goframework.args.SHOW_TIMELINE", true);

            // Opens the schedule screen on its timeline; the app has no separate daily listing
            // screen, so both listing types land there.
            Intent i = ActivityLauncher.intentFor(getContext(), ScheduleShowsFragment.class, args);

            getContext().startActivity(i);
        }
    };
}
