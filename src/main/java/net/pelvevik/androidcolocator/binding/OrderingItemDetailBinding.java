package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.modules.ordering.view.CounterView;

import net.pelvevik.androidcolocator.orderviewdata.VendorItemViewModel;

/**
 * Base of an item's detail screen: header, description, variations, counter, price and the add
 * button. The barrier, counter layout, title layout and scroll view are accepted but not kept.
 */
public abstract class OrderingItemDetailBinding extends ViewDataBinding {
    public final AppCompatTextView addToOrder;
    public final RelativeLayout addToOrderLayout;
    public final CounterView counter;
    public final AppCompatTextView currentPriceText;
    public final View emptyView;
    public final AppCompatTextView itemDetailDescription;
    public final AppCompatImageView iconView;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final LinearLayout requiredVariationLinearLayout;
    public final AppCompatImageView trashIcon;
    protected VendorItemViewModel orderItem;

    protected OrderingItemDetailBinding(Object bindingComponent, View root, int localFieldCount,
                                        AppCompatTextView addToOrder, RelativeLayout addToOrderLayout,
                                        CounterView counter, Barrier counterBarrier, ConstraintLayout counterLayout,
                                        AppCompatTextView currentPriceText, View emptyView,
                                        AppCompatTextView itemDetailDescription, AppCompatImageView iconView,
                                        AppCompatTextView titleText, ConstraintLayout titleLayout,
                                        NestedScrollView scrollView, AppCompatTextView subtitleText,
                                        LinearLayout requiredVariationLinearLayout, AppCompatImageView trashIcon) {
        super(bindingComponent, root, localFieldCount);
        this.addToOrder = addToOrder;
        this.addToOrderLayout = addToOrderLayout;
        this.counter = counter;
        this.currentPriceText = currentPriceText;
        this.emptyView = emptyView;
        this.itemDetailDescription = itemDetailDescription;
        this.iconView = iconView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.requiredVariationLinearLayout = requiredVariationLinearLayout;
        this.trashIcon = trashIcon;
    }

    public abstract void setOrderItem(VendorItemViewModel orderItem);
}
