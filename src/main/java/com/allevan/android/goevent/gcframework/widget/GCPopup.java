package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

/**
 * A popup shown by a PopupManager over the screen: a fragment's content above a footer. The
 * content fragment, when it is a PopupListener, hears when the popup shows and closes.
 */
public class GCPopup extends LinearLayout {

    public interface PopupListener {
        void onPopupShown();

        void onClose();
    }

    private final FrameLayout contentLayout;
    private final LinearLayout footerLayout;
    private PopupListener listener;
    private boolean showing;

    public GCPopup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setClickable(true);
        setBackgroundColor(ThemeManager.getInstance(context).getColor("application_general_background"));
        contentLayout = new FrameLayout(context);
        contentLayout.setId(View.generateViewId());
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerLayout = new LinearLayout(context);
        addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ViewGroup getFooterLayout() {
        return footerLayout;
    }

    public void addFooterView(View view) {
        footerLayout.addView(view);
    }

    /** Puts the fragment in the popup's content; the popup must already be in the activity's views. */
    public void setContent(Fragment fragment, FragmentActivity activity) {
        listener = fragment instanceof PopupListener ? (PopupListener) fragment : null;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(contentLayout.getId(), fragment)
                .commit();
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the popup with its centre at x in its parent, kept inside the parent's width. */
    void show(final int x) {
        showing = true;
        setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) getParent();
                int left = Math.max(0, Math.min(x - getWidth() / 2, parent.getWidth() - getWidth()));
                setTranslationX(left - getLeft());
            }
        });
        if (listener != null) {
            listener.onPopupShown();
        }
    }

    void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        setVisibility(GONE);
        if (listener != null) {
            listener.onClose();
        }
    }
}
