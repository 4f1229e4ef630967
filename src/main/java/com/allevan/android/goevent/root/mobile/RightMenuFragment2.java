/*
 * Base for right-menu pages. It provides themed button creation and a fixed setup order:
 * bindContent receives the fragment's view, then loadContent fills it. Buttons are added to
 * menuContainer, which must be non-null before addButton is called. updateVisibility hides that
 * container while a Facebook session is logged in.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.facebook.FacebookManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.drawable.MenuBarIconDrawable;
import net.pelvevik.androidcolocator.drawable.ThemedIconDrawable;

public abstract class RightMenuFragment2 extends Fragment implements RightMenuPage
{
    protected StatefulView statefulView;
    protected ViewGroup menuContainer;

    //
    //  Implementation specific functions. Relevant functions in subclasses should be overriden.
    /////////
    protected abstract void bindContent(View containedView, Context context);
    protected void onContentReset() {}
    protected abstract void loadContent();

    //
    //  Standard implementation that can be overriden.
    /////////
    protected void styleButton(AutoColorTextView button, String themeKey)
    {
        // The icon is drawn for themeKey with text color key "rightMenu_favoritesZone_text". The
        // same dimension sets the padding and the gap to the icon.
        MenuBarIconDrawable drawable = new MenuBarIconDrawable(getContext(), themeKey, "rightMenu_favoritesZone_text");
        ViewUtils.setBackground(button, ThemeManager.getInstance(getContext()).getButtonBackground(true));
        final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.right_menu_drawable_padding);
        button.setPadding(padding, padding, padding, padding);
        button.setCompoundDrawablePadding(padding);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Icons darken on press using the shared themed filter.
        button.setPressedColorFilter(ThemedIconDrawable.getPressedColorFilter(getContext()));
        button.setClickable(true);
    }

    protected void addButton(CharSequence title, String themeKey, String textAttr, View.OnClickListener listener)
    {
        // Inflated against menuContainer but not attached until after styling, so the container's
        // layout params apply.
        AutoColorTextView button = (AutoColorTextView) LayoutInflater.from(getActivity()).inflate(R.layout.rightmenu_empty_button, menuContainer, false);
        button.setTextColor(ThemeManager.getInstance(getContext()).getColor(textAttr));
        button.setOnClickListener(listener);
        button.setText(title);
        styleButton(button, themeKey);
        menuContainer.addView(button);
    }

    protected void setupViews()
    {
        // Does nothing when detached, because bindContent needs the activity as its context.
        if (getActivity() != null) {
            View v = getView();
            bindContent(v, getActivity());
            loadContent();
        }
    }

    protected void updateVisibility() {
        if(menuContainer != null) {
            // Logged-in users do not see the container; it is shown again after logout when this
            // is called.
            if(FacebookManager.INSTANCE.isLoggedIn()) {
                menuContainer.setVisibility(View.GONE);
            } else {
                menuContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // Overridden by subclasses that need to refresh after an OTA update.
    @Override
    public void refreshAfterOTA() {

    }
}
