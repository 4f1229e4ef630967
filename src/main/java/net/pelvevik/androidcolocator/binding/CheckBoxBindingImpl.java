/*
 * Binds a label string and a click listener onto one CheckBox inside a ConstraintLayout root. Each
 * setter stores its value, ORs its own bit into dirtyFlags (1 for the listener, 2 for the label)
 * and requests a rebind. executeBindings later takes and clears those bits under the lock and
 * pushes only the affected values to the check box. invalidateAll sets bit 4, which both masks in
 * executeBindings include, so the first pass after construction applies the label and the listener
 * together.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public class CheckBoxBindingImpl extends CheckableItemBinding  {

    /**
     * Created on the first bind that has a non-null listener and reused afterwards, so a rebind
     * swaps the delegate instead of allocating a new wrapper.
     */
    private CheckBoxBindingImpl.ClickWrapper listenerWrapper;

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewIds = null;

    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 4, and
     * hasPendingBindings reports true for any non-zero value.
     */
    private long dirtyFlags = -1L;
    public CheckBoxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings returns two slots: slot 0 is the root layout and slot 1 is the check box,
        // and the private constructor casts them in that order.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewIds));
    }

    private CheckBoxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CheckBox) bindings[1]
            );
        this.checkBox.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (6 == variableId) {
                setClickListener((View.OnClickListener) variable);
            }
            else if (7 == variableId) {
                setLabel((String) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void setLabel(String Label) {
        this.labelText = Label;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags inside the lock means a setter that runs during this pass
        // marks a new bit for the next pass instead of losing its change.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        String label = this.labelText;
        CheckBoxBindingImpl.ClickWrapper javaLangObjectNullListener = null;
        // Example: after only setLabel, the flags are 2, so 2 & 0x5 is 0 and the listener is left
        // alone, while 2 & 0x6 is non-zero and the text is updated.
        long listenerDirtyFlags = dirtyFlags & 0x5L;

        // When the listener is null, the local stays null, and the setOnClickListener call below
        // clears the check box's listener.
        if (listenerDirtyFlags != 0 && clickListener != null) {
            CheckBoxBindingImpl.ClickWrapper wrapper = this.listenerWrapper;
            if (wrapper == null) {
                wrapper = new CheckBoxBindingImpl.ClickWrapper();
                this.listenerWrapper = wrapper;
            }
            javaLangObjectNullListener = wrapper.wrap(clickListener);
        }

        if ((dirtyFlags & 0x6L) != 0) {
            net.pelvevik.androidcolocator.adapters.TextAdapter.setText(this.checkBox, label);
        }
        if (listenerDirtyFlags != 0) {
            this.checkBox.setOnClickListener(javaLangObjectNullListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static class ClickWrapper implements android.view.View.OnClickListener {
        private android.view.View.OnClickListener delegate;

        public CheckBoxBindingImpl.ClickWrapper wrap(android.view.View.OnClickListener delegate) {
            this.delegate = delegate;
            // Returns null for a null delegate, so the caller installs no listener rather than a
            // wrapper with nothing to call.
            return (this.delegate == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.delegate.onClick(arg0);
        }
    }
}
