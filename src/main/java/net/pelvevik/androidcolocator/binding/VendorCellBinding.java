package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.listeners.VendorDetailListener;
import net.pelvevik.androidcolocator.listeners.VendorListener;
import net.pelvevik.androidcolocator.orderviewdata.VendorItem2;

/**
 * One vendor of the vendor list: image, name and description. A tap on the row goes to the vendor
 * listener, a tap on the action button to the detail listener.
 */
public class VendorCellBinding extends ButtonsBaseBinding implements ClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout rootLayout;
    private final View.OnClickListener rowClickListener;
    private final View.OnClickListener actionClickListener;
    private long dirtyFlags = -1;

    public VendorCellBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private VendorCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[5],
                (AppCompatButton) bindings[4], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[3]);
        this.iconLeft.setTag(null);
        this.iconRight.setTag(null);
        this.actionButton.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Click id 1 is the row, 2 the action button.
        this.rowClickListener = new ClickListener(this, 1);
        this.actionClickListener = new ClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 is the full rebind; the vendor data sets 0x1, the listeners 0x2 and 0x4.
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 43, 34 and 42 are vendor data, vendor listener and detail listener.
        if (43 == variableId) {
            setDetailsInfo((VendorItem2) variable);
        } else if (34 == variableId) {
            setHeaderInfo((VendorListener) variable);
        } else if (42 == variableId) {
            setSummaryInfo((VendorDetailListener) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setDetailsInfo(VendorItem2 detailsInfo) {
        this.mDetailsInfo = detailsInfo;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    public void setHeaderInfo(VendorListener headerInfo) {
        this.mHeaderInfo = headerInfo;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    public void setSummaryInfo(VendorDetailListener summaryInfo) {
        this.mSummaryInfo = summaryInfo;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    public final void handleClick(int clickId, View view) {
        VendorItem2 detailsInfo = this.mDetailsInfo;
        if (detailsInfo == null) {
            return;
        }
        if (clickId == 1 && this.mHeaderInfo != null) {
            this.mHeaderInfo.onVendorClick(detailsInfo.getVendor());
        } else if (clickId == 2 && this.mSummaryInfo != null) {
            this.mSummaryInfo.onVendorDetailClick(detailsInfo.getVendor());
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        VendorItem2 detailsInfo = this.mDetailsInfo;
        String title = null;
        String subtitle = null;
        String imageUrl = null;
        if ((dirtyFlags & 0x8L) != 0) {
            this.rootLayout.setOnClickListener(this.rowClickListener);
            this.actionButton.setOnClickListener(this.actionClickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // A null vendor clears the texts and the image of a reused row.
            if (detailsInfo != null) {
                title = detailsInfo.getTitle();
                subtitle = detailsInfo.getSubtitle();
                imageUrl = detailsInfo.getImageUrl();
            }
            TextAdapter.setText(this.titleText, title);
            TextAdapter.setText(this.subtitleText, subtitle);
            ImageViewBindings.loadImage(this.iconLeft, imageUrl);
        }
    }
}
