/*
 * Declares the views of an order listing layout and the ActiveOrderViewData it binds. The
 * constructor stores all thirteen views it receives as public finals, so callers can reach each
 * view directly. setProduct is abstract, leaving each concrete binding to decide how a new product
 * updates these views.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.pelvevik.androidcolocator.orderviewdata.ActiveOrderViewData;

public abstract class ListingBindingBase extends ViewDataBinding {
    public final ConstraintLayout detailsLayout;
    public final AppCompatTextView detailsText;
    public final View divider;
    public final ConstraintLayout footerLayout;
    public final AppCompatTextView footerText;
    public final RecyclerView itemsList;
    public final AppCompatTextView itemsSummaryText;
    public final ConstraintLayout rootLayout;
    public final AppCompatTextView dateText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView titleText;
    public final AppCompatTextView totalPriceText;
    public final AppCompatTextView vendorNameText;

    /**
     * Null until a subclass assigns it.
     */
    protected ActiveOrderViewData product;

    protected ListingBindingBase(Object bindingComponent, View root, int localFieldCount, ConstraintLayout rootLayout,
                                 View divider, AppCompatTextView titleView, AppCompatTextView subtitleView,
                                 AppCompatTextView itemsSummaryView, AppCompatTextView totalPriceView, AppCompatTextView dateView,
                                 AppCompatTextView vendorNameView, AppCompatTextView detailsView, RecyclerView itemsList,
                                 AppCompatTextView footerView,  ConstraintLayout footerLayout,
                                 ConstraintLayout detailsLayout) {
        // Subclasses must pass the views in parameter order, which differs from field order: the
        // divider comes second and the footer and details layouts come last.
        super(bindingComponent, root, localFieldCount);

        this.rootLayout = rootLayout;
        this.divider = divider;
        this.titleText = titleView;
        this.subtitleText = subtitleView;
        this.itemsSummaryText = itemsSummaryView;
        this.totalPriceText = totalPriceView;
        this.dateText = dateView;
        this.vendorNameText = vendorNameView;
        this.detailsText = detailsView;
        this.itemsList = itemsList;
        this.footerText = footerView;
        this.footerLayout = footerLayout;
        this.detailsLayout = detailsLayout;
    }

    public abstract void setProduct(ActiveOrderViewData product);
}
