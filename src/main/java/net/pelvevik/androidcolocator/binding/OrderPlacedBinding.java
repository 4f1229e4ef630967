/*
 * Binds an order-placed confirmation from three sources: fixed localized texts and an icon, a
 * subtitle and pickup text taken from an OrderConfirmationViewData, and a nested receipt layout
 * binding. The dirtyFlags bits mean 1 for a receipt change, 2 for order data set and 4 for a full
 * invalidate; setOrderInfo and invalidateAll set them, and executeBindings reads and clears them.
 * The receipt binding is kept in step with this one: invalidateAll invalidates it,
 * hasPendingBindings asks it, and every executeBindings pass ends by running its bindings.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.OrderConfirmationViewData;

public class OrderPlacedBinding extends OrderBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long dirtyFlags = -1;

    static {
        // Fifteen slots: the receipt_layout include sits under the root (index 0) and its binding
        // goes into slot 10, while slots 11 to 14 hold views located by id instead of by tag.
        ViewDataBinding.IncludedLayouts fVar = new ViewDataBinding.IncludedLayouts(15);
        sIncludes = fVar;
        fVar.setIncludes(0, new String[]{"receipt_layout"}, new int[]{10}, new int[]{R.layout.receipt_layout});
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.top_section_layout, 11);
        sViewsWithIds.put(R.id.guideline2, 12);
        sViewsWithIds.put(R.id.pickup_layout, 13);
        sViewsWithIds.put(com.telrenia.module.ptcore.R.id.guideline, 14);
    }

    public OrderPlacedBinding(DataBindingComponent parentBindingComponent, View viewRoot) {
        this(parentBindingComponent, viewRoot, ViewDataBinding.mapBindings(parentBindingComponent, viewRoot, 15, sIncludes, sViewsWithIds));
    }

    private OrderPlacedBinding(DataBindingComponent parentBindingComponent, View viewRoot, Object[] localizedResources) {
        // Slot 0, the root view, is passed as the base's supportLayout, so supportLayout is this
        // binding's root.
        super(parentBindingComponent, viewRoot, 1, (Guideline) localizedResources[14], (Guideline) localizedResources[12], (TextView) localizedResources[5], (TextView) localizedResources[4], (TextView) localizedResources[3], (ConstraintLayout) localizedResources[13], (TextView) localizedResources[7], (ReceiptLayoutBinding) localizedResources[10], (TextView) localizedResources[9], (TextView) localizedResources[2], (ImageView) localizedResources[1], (ConstraintLayout) localizedResources[0], (ConstraintLayout) localizedResources[11], (TextView) localizedResources[8], (TextView) localizedResources[6]);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.priceText.setTag(null);
        this.dateText.setTag(null);
        // Registers this binding as the receipt binding's container, so rebind requests from the
        // receipt are routed through this binding.
        setContainedBinding(this.receiptLayout);
        this.totalText.setTag(null);
        this.quantityText.setTag(null);
        this.iconImage.setTag(null);
        this.supportLayout.setTag(null);
        this.pickupText.setTag(null);
        this.statusText.setTag(null);
        setRootTag(viewRoot);
        invalidateAll();
    }

    /**
     * Only field id 0 sets bit 1. That bit on its own makes executeBindings skip both text
     * branches and just run the receipt's bindings.
     */
    private boolean onReceiptChanged(ReceiptLayoutBinding receipt, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // The receipt can be dirty while this binding is not, so both have to be checked.
        if (this.receiptLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping bits 1 and 2, because bit 4 already satisfies
            // every test in executeBindings.
            this.dirtyFlags = 4;
        }
        this.receiptLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onReceiptChanged((ReceiptLayoutBinding) object, fieldId);
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        // Any variable id other than 25 is rejected, and an object that is not an
        // OrderConfirmationViewData fails the cast.
        if (25 != variableId) {
            return false;
        }
        setOrderInfo((OrderConfirmationViewData) object);
        return true;
    }

    @Override // net.pelvevik.androidcolocator.binding.OrderBaseBinding
    public void setOrderInfo(OrderConfirmationViewData orderInfo2) {
        // The field is written before the lock is taken; the lock guards only dirtyFlags.
        this.orderInfo = orderInfo2;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long j;
        String str;
        String str2;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OrderConfirmationViewData orderConfirmationViewData = this.orderInfo;
        // Bits 2 and 4 both call for the order-derived texts. For example, right after
        // construction plus a setOrderInfo call the flags are 4|2 = 6, so the static branch and
        // the order branch both run.
        long j2 = j & 6;
        // A null order leaves both strings null, so null is passed to TextAdapter.setText for the
        // subtitle and the pickup text.
        if (j2 == 0 || orderConfirmationViewData == null) {
            str2 = null;
            str = null;
        } else {
            String pickupInfo = orderConfirmationViewData.getPickupInfo();
            str2 = pickupInfo;
            str = orderConfirmationViewData.getSubtitle();
        }
        if ((j & 4) != 0) {
            TextBindingUtils.setLocalizedText(this.titleText, 250071);
            TextBindingUtils.setLocalizedText(this.priceText, 250070);
            TextBindingUtils.setLocalizedText(this.dateText, 250052);
            TextBindingUtils.setLocalizedText(this.totalText, 250013);
            TextBindingUtils.setLocalizedText(this.quantityText, 250050);
            ImageViewBindings.setIcon(this.iconImage, "ordering_order_placed_icon");
            TextBindingUtils.setLocalizedText(this.statusText, 250051);
        }
        if (j2 != 0) {
            TextAdapter.setText(this.subtitleText, str);
            TextAdapter.setText(this.pickupText, str2);
        }
        // Runs whatever the receipt has pending, regardless of which bits were set here.
        ViewDataBinding.executeBindingsOn(this.receiptLayout);
    }
}
