/*
 * Abstract binding base for a title cell that keeps a divider view and a title label, and declares
 * a protected TagManager.Tag variable, titleItem, which nothing in this class assigns.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.goframework.manager.TagManager;

public abstract class TitleCellBaseBinding extends ViewDataBinding {
    public final View dividerView;
    protected TagManager.Tag titleItem;
    public final TextView titleLabel;

    protected TitleCellBaseBinding(Object component, View viewRoot, int localFieldCount, View dividerView2, TextView titleLabel2) {
        super(component, viewRoot, localFieldCount);
        this.dividerView = dividerView2;
        this.titleLabel = titleLabel2;
    }
}
