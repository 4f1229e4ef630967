package com.allevan.android.goevent.gcframework.widget;

/**
 * Shows one of the screen's popups, anchored at a horizontal position.
 */
public interface PopupDisplayHelper {

    /** Shows the popup added under popupId, its pointer at x in the popup frame. */
    void showAt(int popupId, int x);
}
