/*
 * Abstract binding for an onboarding screen. It keeps references to the title, description and
 * privacy texts, three buttons, the body and fragment containers, the root layout and the scroll
 * view. It also holds a nullable FormData page that the subclass's setOnboardingPage stores and
 * binds.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.onboarding.FormData;

public abstract class OnboardingBinding2 extends ViewDataBinding{
    public final FrameLayout fragmentContainer;

    @NonNull
    public final LinearLayout bodyContainer;

    public final AppCompatTextView titleText;

    @NonNull
    public final ConstraintLayout rootLayout;

    protected OnboardingBinding2(Object bindingComponent, View view, int localFieldCount, FrameLayout fragmentContainer, LinearLayout bodyContainer, AppCompatTextView titleText,
                                        LinearLayout buttonsContainer, ConstraintLayout rootLayout, Guideline guideline, AppCompatButton primaryButton,
                                        AppCompatTextView descriptionText, AppCompatButton secondaryButton, AppCompatButton tertiaryButton, LinearLayout privacyContainer,
                                        ScrollView scrollView, AppCompatTextView privacyText) {
        // Passes the component, root view and tracked-field count to ViewDataBinding, then stores
        // the views by position, so the subclass must pass them in this parameter order.
        super(bindingComponent, view, localFieldCount);

        this.fragmentContainer = fragmentContainer;
        this.bodyContainer = bodyContainer;
        this.titleText = titleText;
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.descriptionText = descriptionText;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.scrollView = scrollView;
        this.privacyText = privacyText;
    }


    /**
     * Declared below the constructor but still final and assigned there.
     */
    public final AppCompatButton primaryButton;

    public final AppCompatTextView descriptionText;

    public final AppCompatButton secondaryButton;

    public final AppCompatButton tertiaryButton;

    public final ScrollView scrollView;

    public final AppCompatTextView privacyText;

    /**
     * Stays null until setOnboardingPage is called; OnboardingBindingImpl then writes null texts
     * and zero colours for a null page.
     */
    @Nullable
    protected FormData mOnboardingPage;
    /**
     * Subclasses must store the page, mark it dirty and request a rebind.
     */
    public abstract void setOnboardingPage(@Nullable FormData onboardingPage);

}
