package com.allevan.android.goevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.binding.OnboardingBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperTest {

    @Test
    public void onboardingPageInflatesToItsBindingWithItsButtons() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.onboarding_page, null, false);
        assertTrue(binding instanceof OnboardingBindingImpl);
        OnboardingBindingImpl page = (OnboardingBindingImpl) binding;
        assertNotNull(page.primaryButton);
        assertNotNull(page.secondaryButton);
        assertNotNull(page.tertiaryButton);
    }

    @Test
    public void everyMappedLayoutInflatesToABinding() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        Field field = DataBinderMapperImpl.class.getDeclaredField("layoutIds");
        field.setAccessible(true);
        SparseIntArray layoutIds = (SparseIntArray) field.get(null);
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < layoutIds.size(); i++) {
            int layout = layoutIds.keyAt(i);
            String name = context.getResources().getResourceEntryName(layout);
            try {
                if (DataBindingUtil.inflate(LayoutInflater.from(context), layout, new FrameLayout(context), false) == null) {
                    failed.add(name + ": no binding");
                }
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(46, layoutIds.size());
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
