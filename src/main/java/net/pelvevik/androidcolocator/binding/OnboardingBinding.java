/*
 * Binds the onboarding screen, which has no variables or expressions. It collects the five views
 * for OnboardingBindingBase and keeps the dirty-flag bookkeeping that ViewDataBinding expects. The
 * root comes from index 0, and four views are found by id through viewsWithIds. executeBindings
 * only clears the flags.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView;
import com.allevan.android.summerfest.R;

public class OnboardingBinding extends OnboardingBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the footer, logo, pager and page indicator ids to slots 1 to 4 of the bindings array.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.onboarding_footer, 1);
        viewsWithIds.put(R.id.onboarding_logo, 2);
        viewsWithIds.put(R.id.onboarding_pager, 3);
        viewsWithIds.put(R.id.onboarding_page_indicator, 4);
    }

    public OnboardingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L)
                return true;
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value keeps hasPendingBindings true until executeBindings clears it.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id and does not keep the value; no view here depends on a variable.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass, since no view is bound to data.
            this.dirtyFlags = 0L;
        }
    }

    private OnboardingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The pager at index 3 is cast to FrameLayout and passed last, after the page indicator
        // from index 4.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0],
                (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[2],
                (DotPageIndicatorView) bindings[4],
                (FrameLayout) bindings[3]
        );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
