/*
 * Holds the public text-view references of the cart row binding, along with the item the subclass
 * binds. The constructor receives every view found in the layout but keeps only the seven text
 * views. The barrier, the inner layout and the background and foreground layouts are passed in but
 * not stored.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.orderviewdata.OrderItemViewData;

public abstract class CartItemBindingBase extends ViewDataBinding {
    public final AppCompatTextView countText;
    public final AppCompatTextView labelText;
    public final AppCompatTextView priceText;
    public final AppCompatTextView statusText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView titleText;
    public final AppCompatTextView totalText;

    /**
     * Written by the subclass's setItem and read in its executeBindings. It may be null.
     */
    protected OrderItemViewData item;

    protected CartItemBindingBase(Object bindingComponent, View root, int localFieldCount, Barrier barrier,
                                  ConstraintLayout cartItemLayout, AppCompatTextView countView,
                                  AppCompatTextView labelView,
                                  AppCompatTextView priceView, AppCompatTextView subtitleView, AppCompatTextView statusView,
                                  AppCompatTextView titleView, AppCompatTextView totalView, RelativeLayout viewBackgroundView,
                                  RelativeLayout viewForegroundView) {
        // localFieldCount is the number of observable fields the binding may watch;
        // CartItemBinding passes 0.
        super(bindingComponent, root, localFieldCount);

        this.countText = countView;
        this.labelText = labelView;
        this.priceText = priceView;
        this.subtitleText = subtitleView;
        this.statusText = statusView;
        this.titleText = titleView;
        this.totalText = totalView;
    }
}
