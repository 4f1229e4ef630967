package com.allevan.android.goevent.root.mobile;

/**
 * A page of the right menu, told when new content arrived and when it is shown.
 */
public interface RightMenuPage {
    void refreshAfterOTA();

    default void onPageVisible() {
    }
}
