package com.allevan.android.goevent.gcframework.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A bar of image buttons laid over the top of a screen's view. The listener adds the actions
 * when the bar is attached and hears which action was clicked, by the id it was added with.
 */
public class GCToolbar extends LinearLayout {

    public interface Listener {
        void onCreateToolbar(GCToolbar toolbar);

        void onActionClick(View clickedView, int itemId);
    }

    private final Listener listener;

    public GCToolbar(Activity activity, Listener listener) {
        super(activity);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    /**
     * Puts the bar at the top of the root view and has the listener add its actions; attaching
     * again to the same root only rebuilds the actions.
     */
    public void attach(View root) {
        if (getParent() != root) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            ((ViewGroup) root).addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        removeAllViews();
        listener.onCreateToolbar(this);
    }

    /** Adds a button showing the named drawable. */
    public void addAction(String imageName, final int itemId, String contentDescription) {
        ImageButton button = new ImageButton(getContext());
        button.setId(itemId);
        int drawableId = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        if (drawableId != 0) {
            button.setImageResource(drawableId);
        }
        button.setBackground(null);
        button.setContentDescription(contentDescription);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionClick(v, itemId);
            }
        });
        addView(button);
    }
}
