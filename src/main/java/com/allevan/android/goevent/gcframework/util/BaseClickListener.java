package com.allevan.android.goevent.gcframework.util;

import android.view.View;

/**
 * A click listener whose subclasses handle the clicked view in onViewClicked.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    public abstract void onViewClicked(View view);

    @Override
    public void onClick(View view) {
        onViewClicked(view);
    }
}
