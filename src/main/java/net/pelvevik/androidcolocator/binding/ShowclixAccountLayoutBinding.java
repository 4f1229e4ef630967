package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

/**
 * The ticketing account line. It has no variables; it is made from the layout's root views.
 */
public class ShowclixAccountLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.showclix_account_text, 1);
    }

    public final TextView showclixAccountText;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    public ShowclixAccountLayoutBinding(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots[0], ViewDataBinding.mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
        setRootTag(roots);
    }

    private ShowclixAccountLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.showclixAccountText = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
