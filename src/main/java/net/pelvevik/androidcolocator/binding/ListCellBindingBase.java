package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.listeners.ItemSelectionListener;
import net.pelvevik.androidcolocator.model.Schedule;

/**
 * Base for a speaker row; holds the schedule slot and the selection listener for its subclass.
 */
public abstract class ListCellBindingBase extends ViewDataBinding {
    protected Schedule schedule;

    protected ItemSelectionListener selectionListener;

    protected ListCellBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
