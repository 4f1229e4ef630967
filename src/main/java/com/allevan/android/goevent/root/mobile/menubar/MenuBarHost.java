package com.allevan.android.goevent.root.mobile.menubar;

/**
 * An activity that shows the app's menu bar.
 */
public interface MenuBarHost {
    MenuBar getMenuBar();

    void resetMenuBar();
}
