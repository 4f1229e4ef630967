/*
 * Abstract binding base for a cell with a label text view and a tag view; the constructor forwards
 * the component, root and field count to ViewDataBinding and keeps both views.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CellBaseBinding extends ViewDataBinding {
    public final View tagView;
    public final TextView labelText;

    protected CellBaseBinding(Object component, View viewRoot, int localFieldCount, View tagView2, TextView labelText2) {
        super(component, viewRoot, localFieldCount);
        this.tagView = tagView2;
        this.labelText = labelText2;
    }
}
