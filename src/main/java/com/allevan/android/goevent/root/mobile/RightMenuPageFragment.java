package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.view.View;

/**
 * A right-menu page with a stateful view: it sets that view up when bound, reloads its data when
 * asked, and is told when the pager shows it.
 */
public abstract class RightMenuPageFragment extends RightMenuFragment2 {

    protected abstract void setupStatefulView(View v, Context context);

    protected abstract void reloadData();

    protected void onPageSelected() {
    }

    /** A sign-in that the page waited for did not answer in time: the page shows its data as is. */
    protected void onTimeout() {
        reloadData();
    }

    @Override
    protected void bindContent(View containedView, Context context) {
        setupStatefulView(containedView, context);
    }

    @Override
    protected void loadContent() {
        reloadData();
    }

    @Override
    public void onPageVisible() {
        onPageSelected();
    }
}
