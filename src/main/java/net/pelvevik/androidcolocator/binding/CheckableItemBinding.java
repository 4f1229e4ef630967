/*
 * Abstract binding base that exposes a layout's check box and keeps a click listener and a label
 * text for subclasses to bind into their views.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.ViewDataBinding;

public abstract class CheckableItemBinding extends ViewDataBinding {

    public final CheckBox checkBox;

    protected View.OnClickListener clickListener;
    protected String labelText;

    protected CheckableItemBinding(Object component, View view, int n, CheckBox checkBox) {
        super(component, view, n);
        this.checkBox = checkBox;
    }
}
