package com.allevan.android.goevent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.binding.OnboardingBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
