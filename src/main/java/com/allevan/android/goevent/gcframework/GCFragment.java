package com.allevan.android.goevent.gcframework;

import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.goframework.GOBaseFragment;

/**
 * A screen that shows one child fragment at a time in its container view. Subclasses with
 * children name the container and the current child; the child is shown once the view exists and
 * again on each switchFragment.
 */
public abstract class GCFragment extends GOBaseFragment {

    public int getContainerId() {
        return View.NO_ID;
    }

    public GOBaseFragment getCurrentFragment() {
        return null;
    }

    /** Puts the current child in the container, in place of the one shown before. */
    public void switchFragment() {
        GOBaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().replace(getContainerId(), fragment).commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchFragment();
    }
}
