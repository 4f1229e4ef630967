/*
 * Binds a FormData page to a form layout held by FormBindingBase, much as OnboardingBindingImpl
 * does, but with titles, texts and colours only: no visibility, backgrounds or accessibility
 * texts. The setter stores the page in the inherited form field, sets bit 0 and requests a rebind,
 * and invalidateAll sets bit 1. executeBindings clears the bits under the lock, writes the page
 * values, and enables links on the submit button only on a full binding.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.onboarding.FormData;

public class OnboardingContentBindingImpl extends FormBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.onboarding_scrollview, 7);
        sViewsWithIds.put(R.id.onboarding_body_container, 8);
        sViewsWithIds.put(R.id.onboarding_buttons_container, 9);
    }

    private long mDirtyFlags = -1L;
    public OnboardingContentBindingImpl(@NonNull DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 10, sIncludes, sViewsWithIds));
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
            // Sets the full-binding bit; the mask 3 in executeBindings makes it rebind the page
            // too.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 45 is accepted; other ids return false.
        if (45 == variableId) {
            setOnboardingPage((FormData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private OnboardingContentBindingImpl(DataBindingComponent component, @NonNull View view, Object[] bindings) {
        super(component, view, 0
                , (LinearLayout) bindings[8]
                , (AppCompatTextView) bindings[2]
                , (ConstraintLayout) bindings[9]
                , (ConstraintLayout) bindings[0]
                , (AppCompatButton) bindings[6]
                , (AppCompatTextView) bindings[5]
                , (AppCompatButton) bindings[3]
                , (AppCompatButton) bindings[4]
                , (ScrollView) bindings[7]
                , (AppCompatTextView) bindings[1]
        );

        // Seven views have their tag cleared, matching the seven tagged slots 0 to 6.
        titleText.setTag(null);
        formLayout.setTag(null);
        submitButton.setTag(null);
        errorText.setTag(null);
        cancelButton.setTag(null);
        clearButton.setTag(null);
        footerText.setTag(null);
        setRootTag(view);
        // Called last so the first binding pass sees bit 1 and fills every view.
        invalidateAll();
    }

    public void setOnboardingPage(FormData variable) {
        this.form = variable;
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
            // Snapshot and clear under the lock so a concurrent setter marks a new pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        FormData form = this.form;
        String title = null;
        CharSequence primaryButtonText = null;
        String description = null;
        String secondaryButtonText = null;
        String tertiaryButtonText = null;
        String privacy = null;

        int titleColor = 0;
        int bodyTextColor = 0;
        int buttonTextColor = 0;
        int privacyTextColor = 0;

        // bit 0: page changed, bit 1: first binding
        long dirtyFlags1 = dirtyFlags & 3L;
        // A null page leaves texts null and colours 0; these are still written, blanking the form.
        if (dirtyFlags1 != 0 && form != null) {
            secondaryButtonText = form.getSecondaryButtonText();
            buttonTextColor = form.getButtonTextColor();
            privacyTextColor = form.getPrivacyTextColor();
            primaryButtonText = form.getPrimaryButtonText();
            tertiaryButtonText = form.getTertiaryButtonText();
            privacy = form.getPrivacyText();
            description = form.getDescription();
            title = form.getTitle();
            titleColor = form.getTitleColor();
            bodyTextColor = form.getBodyTextColor();
        }
        if (dirtyFlags1 != 0) {

            // Page fields map onto this layout as follows: primary text to the submit button,
            // description to the error text, secondary and tertiary texts to the cancel and clear
            // buttons, and privacy text to the footer.
            TextAdapter.setText(this.titleText, title);
            this.titleText.setTextColor(titleColor);

            TextAdapter.setText(this.submitButton, primaryButtonText);
            // The submit button and error text share the body text colour; cancel and clear share
            // the button text colour.
            this.submitButton.setTextColor(bodyTextColor);

            TextAdapter.setText(this.errorText, description);
            this.errorText.setTextColor(bodyTextColor);

            TextAdapter.setText(this.cancelButton, secondaryButtonText);
            this.cancelButton.setTextColor(buttonTextColor);

            TextAdapter.setText(this.clearButton, tertiaryButtonText);
            this.clearButton.setTextColor(buttonTextColor);

            TextAdapter.setText(this.footerText, privacy);
            this.footerText.setTextColor(privacyTextColor);

        }
        // Independent of the page, so it is set once per full binding.
        if ((dirtyFlags & 2L) != 0) {
            TextBindingUtils.setLinksEnabled(submitButton, true);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
