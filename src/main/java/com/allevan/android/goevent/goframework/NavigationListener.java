package com.allevan.android.goevent.goframework;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A host that shows the tabs of a segmented screen in place of one another.
 */
public interface NavigationListener {
    Fragment replaceSegmentedFragment(Class<? extends GOBaseFragment> cls, Bundle bundle);
}
