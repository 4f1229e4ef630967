package net.pelvevik.androidcolocator.callback;

import android.view.View;

/**
 * The click listener a binding gives its views: each click goes to the binding's handler with the
 * id the binding chose for that view.
 */
public final class ClickListener implements View.OnClickListener {

    private final ClickHandler handler;
    private final int clickId;

    public ClickListener(ClickHandler handler, int clickId) {
        this.handler = handler;
        this.clickId = clickId;
    }

    @Override
    public void onClick(View view) {
        handler.handleClick(clickId, view);
    }

    public interface ClickHandler {
        void handleClick(int clickId, View view);
    }
}
