/*
 * Abstract binding base for an order confirmation screen. It keeps the order's text views, icon,
 * receipt include binding and support layout, and it declares setOrderInfo so that a subclass can
 * store an OrderConfirmationViewData. The constructor takes fifteen views and layouts but keeps
 * eleven of them in fields; the two guidelines, the pickup layout and the top section layout are
 * accepted but not stored.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.orderviewdata.OrderConfirmationViewData;

public abstract class OrderBaseBinding extends ViewDataBinding {
    public final TextView dateText;
    public final ImageView iconImage;
    public final TextView pickupText;
    public final TextView priceText;
    public final ReceiptLayoutBinding receiptLayout;
    public final TextView quantityText;
    public final TextView statusText;
    public final TextView subtitleText;
    public final TextView titleText;
    public final TextView totalText;
    /**
     * Set by the subclass through setOrderInfo; it stays null until then.
     */
    protected OrderConfirmationViewData orderInfo;
    public final ConstraintLayout supportLayout;

    protected OrderBaseBinding(Object component, View viewRoot, int localFieldCount, Guideline guideline, Guideline guideline2, TextView titleText2, TextView subtitleText2, TextView priceText2, ConstraintLayout pickupLayout, TextView dateText2, ReceiptLayoutBinding receiptLayout2, TextView totalText2, TextView quantityText2, ImageView iconImage2, ConstraintLayout supportLayout2, ConstraintLayout topSectionLayout, TextView pickupText2, TextView statusText2) {
        super(component, viewRoot, localFieldCount);
        this.titleText = titleText2;
        this.subtitleText = subtitleText2;
        this.priceText = priceText2;
        this.dateText = dateText2;
        this.receiptLayout = receiptLayout2;
        this.totalText = totalText2;
        this.quantityText = quantityText2;
        this.iconImage = iconImage2;
        this.supportLayout = supportLayout2;
        this.pickupText = pickupText2;
        this.statusText = statusText2;
    }

    /**
     * In OrderPlacedBinding this stores the value, marks dirty bit 2 and requests a rebind;
     * setVariable routes variable id 25 here.
     */
    public abstract void setOrderInfo(OrderConfirmationViewData orderConfirmationViewData);
}
