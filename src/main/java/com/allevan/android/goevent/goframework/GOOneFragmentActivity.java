package com.allevan.android.goevent.goframework;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.summerfest.R;

/**
 * Activity that shows one screen, whose class and arguments come with its intent.
 */
public class GOOneFragmentActivity extends GCFragmentActivity implements NavigationListener {

    public static final String EXTRA_FRAGMENT = "com.allevan.android.goevent.activity.EXTRA_FRAGMENT";
    public static final String EXTRA_ARGS = "com.allevan.android.goevent.activity.EXTRA_ARGS";

    protected int getLayoutId() {
        return R.layout.go_one_fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra(EXTRA_FRAGMENT);
            if (className != null) {
                Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
                fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, className).commit();
            }
        }
    }

    public Fragment replaceFragment(Class<? extends GOBaseFragment> cls, Bundle bundle) {
        try {
            GOBaseFragment fragment = cls.getConstructor().newInstance();
            fragment.setArguments(bundle);
            fragment.onFragmentActive();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, fragment, cls.getName())
                    .addToBackStack(cls.getName())
                    .commit();
            return fragment;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public Fragment replaceSegmentedFragment(Class<? extends GOBaseFragment> cls, Bundle bundle) {
        try {
            GOBaseFragment fragment = cls.getConstructor().newInstance();
            fragment.setArguments(bundle);
            fragment.onFragmentActive();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, cls.getName()).commit();
            return fragment;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
