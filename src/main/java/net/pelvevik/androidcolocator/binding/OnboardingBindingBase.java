package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView;

/**
 * Base of the onboarding screen binding: the logo, the pager frame, its page dots and the footer.
 */
public abstract class OnboardingBindingBase extends ViewDataBinding {

    public final ConstraintLayout rootLayout;
    public final AppCompatImageView onboardingFooter;
    public final AppCompatImageView onboardingLogo;
    public final DotPageIndicatorView onboardingPageIndicator;
    public final FrameLayout onboardingPager;

    protected OnboardingBindingBase(Object bindingComponent, View root, int localFieldCount, ConstraintLayout rootLayout,
                                    AppCompatImageView onboardingFooter, AppCompatImageView onboardingLogo,
                                    DotPageIndicatorView onboardingPageIndicator, FrameLayout onboardingPager) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.onboardingFooter = onboardingFooter;
        this.onboardingLogo = onboardingLogo;
        this.onboardingPageIndicator = onboardingPageIndicator;
        this.onboardingPager = onboardingPager;
    }
}
