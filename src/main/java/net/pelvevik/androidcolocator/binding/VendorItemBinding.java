/*
 * Abstract data-binding holder for a vendor item row. It keeps final references to two image views
 * and three text views of the inflated layout. It also holds three nullable variables, a
 * VendorItem, a Vendor and an ItemListener, for a subclass to set and bind.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.modules.ordering.model.Vendor;
import com.allevan.android.goevent.modules.ordering.model.VendorItem;

import net.pelvevik.androidcolocator.listeners.ItemListener;

public abstract class VendorItemBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView firstIcon;

    @NonNull
    public final AppCompatImageView secondIcon;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView amountText;

    /**
     * Passes the component, root view and tracked-field count up, then stores each view by
     * position, so callers must pass them in this parameter order.
     */
    protected VendorItemBinding(Object bindingComponent, View view, int localFieldCount, AppCompatImageView firstIcon
            , AppCompatImageView secondIcon, AppCompatTextView titleText, AppCompatTextView subtitleText
            , AppCompatTextView amountText) {
        super(bindingComponent, view, localFieldCount);
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.amountText = amountText;
    }


    @Nullable
    protected VendorItem mVendorItem;

    @Nullable
    protected Vendor mVendor;

    @Nullable
    protected ItemListener mOrderHistoryItem;

}
