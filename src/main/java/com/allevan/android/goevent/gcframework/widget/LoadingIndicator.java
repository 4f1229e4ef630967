package com.allevan.android.goevent.gcframework.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A small spinner at the top of the activity's content, shown while a sync is loading.
 */
public class LoadingIndicator {

    private final ProgressBar progressBar;

    public LoadingIndicator(Activity activity, boolean loading) {
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setLoading(loading);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
