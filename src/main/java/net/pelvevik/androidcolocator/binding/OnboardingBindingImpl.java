/*
 * Binds a FormData page to the onboarding screen. setOnboardingPage stores the page, sets bit 0
 * and requests a rebind, while invalidateAll sets bit 1 for a full binding. executeBindings takes
 * and clears the bits under the lock and copies every page value into locals. It then writes
 * texts, colours, visibility, backgrounds and accessibility texts to the title, description,
 * privacy text and three buttons, and enables links on the primary button only on a full binding.
 */
package net.pelvevik.androidcolocator.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.common.ButtonBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.onboarding.FormData;

public class OnboardingBindingImpl extends OnboardingBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.onboarding_guideline, 7);
        sViewsWithIds.put(R.id.fragment_container, 8);
        sViewsWithIds.put(R.id.onboarding_scrollview, 9);
        sViewsWithIds.put(R.id.onboarding_body_container, 10);
        sViewsWithIds.put(R.id.onboarding_privacy, 11);
        sViewsWithIds.put(R.id.onboarding_buttons_container, 12);
    }

    private long mDirtyFlags = -1L;

    public OnboardingBindingImpl(@NonNull DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 13, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0L);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-binding bit, which executeBindings also treats as a page change
            // through the mask 3.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (45 == variableId) {
            setOnboardingPage((FormData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private OnboardingBindingImpl(DataBindingComponent component, @NonNull View view, Object[] bindings) {
        // Index 0 is the root ConstraintLayout. The argument order must match the parameter order
        // of OnboardingBinding2's constructor.
        super(component, view, 0, (FrameLayout) bindings[8]
                , (LinearLayout) bindings[10]
                , (AppCompatTextView) bindings[2]
                , (LinearLayout) bindings[12]
                , (ConstraintLayout) bindings[0]
                , (Guideline) bindings[7]
                , (AppCompatButton) bindings[6]
                , (AppCompatTextView) bindings[5]
                , (AppCompatButton) bindings[3]
                , (AppCompatButton) bindings[4]
                , (LinearLayout) bindings[11]
                , (ScrollView) bindings[9]
                , (AppCompatTextView) bindings[1]
        );

        // Only the seven views at the tagged indices 0 to 6 have their tag cleared; those at 7 to
        // 12 are located by id.
        titleText.setTag(null);
        rootLayout.setTag(null);
        primaryButton.setTag(null);
        descriptionText.setTag(null);
        secondaryButton.setTag(null);
        tertiaryButton.setTag(null);
        privacyText.setTag(null);

        setRootTag(view);
        // Runs last, after every field is set, so the first executeBindings sees bit 1 and binds
        // everything.
        invalidateAll();
    }

    @Override
    public void setOnboardingPage(@Nullable FormData formData) {
        this.mOnboardingPage = formData;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear in one locked step, so a setter racing with binding schedules
            // another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        FormData form = this.mOnboardingPage;
        // These defaults are written when the page is null: 0 is a fully transparent colour and,
        // for visibility, View.VISIBLE.
        int titleColor = 0;
        int bodyTextColor = 0;
        int buttonTextColor = 0;
        int privacyTextColor = 0;
        int secondaryVisibility = 0;
        int tertiaryVisibility = 0;
        String title = null;
        CharSequence primaryButtonText = null;
        String description = null;
        String secondaryButtonText = null;
        String tertiaryButtonText = null;
        String privacy = null;
        String secondaryContentDescription = null;
        String tertiaryContentDescription = null;
        String buttonHint = null;
        Drawable buttonBackground = null;

        // bit 0: page changed, bit 1: first binding
        long dirtyFlags1 = dirtyFlags & 3L;
        if (dirtyFlags1 != 0 && form != null) {
            secondaryVisibility = form.getSecondaryButtonVisibility();
            buttonTextColor = form.getButtonTextColor();
            privacyTextColor = form.getPrivacyTextColor();
            buttonBackground = form.getButtonBackground();
            description = form.getDescription();
            title = form.getTitle();
            secondaryButtonText = form.getSecondaryButtonText();
            tertiaryContentDescription = form.getTertiaryButtonDescription();
            buttonHint = form.getButtonHint();
            primaryButtonText = form.getPrimaryButtonText();
            tertiaryButtonText = form.getTertiaryButtonText();
            tertiaryVisibility = form.getTertiaryButtonVisibility();
            privacy = form.getPrivacyText();
            secondaryContentDescription = form.getSecondaryButtonDescription();
            titleColor = form.getTitleColor();
            bodyTextColor = form.getBodyTextColor();
        }
        if (dirtyFlags1 != 0) {

            TextAdapter.setText(titleText, title);
            titleText.setTextColor(titleColor);
            TextAdapter.setText(primaryButton, primaryButtonText);
            // The primary button takes the body text colour; the secondary and tertiary buttons
            // share the button text colour, background drawable and hint.
            primaryButton.setTextColor(bodyTextColor);
            TextAdapter.setText(descriptionText, description);
            descriptionText.setTextColor(bodyTextColor);
            TextAdapter.setText(secondaryButton, secondaryButtonText);
            secondaryButton.setTextColor(buttonTextColor);
            secondaryButton.setVisibility(secondaryVisibility);
            ButtonBindings.setBackgroundDrawable(secondaryButton, buttonBackground);
            TextBindingUtils.setAccessibilityText(secondaryButton, secondaryContentDescription, buttonHint);
            TextAdapter.setText(tertiaryButton, tertiaryButtonText);
            tertiaryButton.setTextColor(buttonTextColor);
            tertiaryButton.setVisibility(tertiaryVisibility);
            ButtonBindings.setBackgroundDrawable(tertiaryButton, buttonBackground);
            TextBindingUtils.setAccessibilityText(tertiaryButton, tertiaryContentDescription, buttonHint);
            TextAdapter.setText(privacyText, privacy);
            privacyText.setTextColor(privacyTextColor);

        }
        // Does not depend on the page, so it runs only on a full binding.
        if ((dirtyFlags & 2L) != 0) {
            TextBindingUtils.setLinksEnabled(primaryButton, true);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
