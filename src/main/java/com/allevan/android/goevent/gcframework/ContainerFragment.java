package com.allevan.android.goevent.gcframework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.summerfest.R;

/**
 * A screen whose whole content is one child fragment, which the subclass picks each time the
 * content is opened.
 */
public abstract class ContainerFragment extends GOBaseFragment {

    public abstract GOBaseFragment getContentFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.container_fragment, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openOrdering();
    }

    /** Shows the content fragment the subclass picks now, in place of the one shown before. */
    public void openOrdering() {
        getChildFragmentManager().beginTransaction().replace(R.id.container_fragment_content, getContentFragment()).commit();
    }
}
