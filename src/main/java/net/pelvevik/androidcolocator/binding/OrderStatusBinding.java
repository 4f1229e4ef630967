/*
 * Binds an order status card with two groups of content. Its icon and three texts switch between
 * two fixed sets according to the Boolean enabled variable, and two further texts never change.
 * setEnabled stores the value and sets dirty bit 1, invalidateAll sets bit 2, and executeBindings
 * reads and clears both under the lock before applying only the groups whose bits are set.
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

import com.telrenia.module.ptcore.R;

import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;

public class OrderStatusBinding extends ToggleBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray sViewsWithIds;
    private long dirtyFlags = -1;

    static {
        // Nine slots: the guideline in slot 7 and the support layout in slot 8 are located by id,
        // and the rest by binding tag.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.guideline, 7);
        sViewsWithIds.put(com.allevan.android.summerfest.R.id.support_layout, 8);
    }

    public OrderStatusBinding(DataBindingComponent parentBindingComponent, View viewRoot) {
        this(parentBindingComponent, viewRoot, ViewDataBinding.mapBindings(parentBindingComponent, viewRoot, 9, includedLayouts, sViewsWithIds));
    }

    private OrderStatusBinding(DataBindingComponent parentBindingComponent, View viewRoot, Object[] localizedResources) {
        super(parentBindingComponent, viewRoot, 0, (TextView) localizedResources[5], (TextView) localizedResources[6], (TextView) localizedResources[2], (ImageView) localizedResources[1], (Guideline) localizedResources[7], (TextView) localizedResources[3], (ConstraintLayout) localizedResources[0], (ConstraintLayout) localizedResources[8], (TextView) localizedResources[4]);
        this.nameView.setTag(null);
        this.descriptionView.setTag(null);
        this.priceView.setTag(null);
        this.iconView.setTag(null);
        this.badgeView.setTag(null);
        this.contentLayout.setTag(null);
        this.hintView.setTag(null);
        setRootTag(viewRoot);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the initial -1 with bit 2 alone. Bit 2 also passes the j & 3 test, so a
            // full invalidate applies the enabled-dependent views as well.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        // Only id 14 is accepted; the cast lets null through, and executeBindings treats null as
        // false.
        if (14 != variableId) {
            return false;
        }
        setEnabled((Boolean) object);
        return true;
    }

    @Override // net.pelvevik.androidcolocator.binding.ToggleBinding
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        int i;
        String str;
        int i3;
        long j;
        int i4;
        int i5;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean bool = this.enabled;
        long j2 = j & 3;
        if (j2 != 0) {
            // safeUnbox turns a null enabled into false, so until setEnabled is called the card
            // shows the second value of each pair below.
            boolean isEnabled = ViewDataBinding.safeUnbox(bool);
            if (j2 != 0) {
                if (isEnabled) {
                    j |= 8 | 32 | 128;
                    i5 = 512;
                } else {
                    j |= 4 | 16 | 64;
                    i5 = 256;
                }
                j |= (long) i5;
            }
            // Each pair is (enabled, not enabled): hintView gets 250047 or 250055, badgeView gets
            // 250046 or 250049, priceView gets 250045 or 250048, and the icon key picks one of the
            // two icon names.
            int i6 = isEnabled ? 250047 : 250055;
            i3 = isEnabled ? 250046 : 250049;
            i4 = isEnabled ? 250045 : 250048;
            i = i6;
            str = isEnabled ? "ordering_order_error_icon" : "ordering_order_failed_icon";
        } else {
            // These defaults are never applied, because the views that use them are only touched
            // when j & 3 is nonzero, which is the other branch.
            i4 = 0;
            i3 = 0;
            i = 0;
            str = null;
        }
        // Bit 2 alone drives the two texts that do not depend on enabled.
        if ((j & 2) != 0) {
            TextBindingUtils.setLocalizedText(this.nameView, 250034);
            TextBindingUtils.setLocalizedText(this.descriptionView, 250054);
        }
        if ((j & 3) != 0) {
            TextBindingUtils.setLocalizedText(this.priceView, i4);
            ImageViewBindings.setIcon(this.iconView, str);
            TextBindingUtils.setLocalizedText(this.badgeView, i3);
            TextBindingUtils.setLocalizedText(this.hintView, i);
        }
    }
}
