/*
 * Declares a binding that exposes one text view and a text input written through an abstract
 * setter.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding extends ViewDataBinding {

    public final AppCompatTextView textView;

    protected String text;

    protected SingleTextBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView textView1) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView1;
    }

    public abstract void setText(String text);

}
