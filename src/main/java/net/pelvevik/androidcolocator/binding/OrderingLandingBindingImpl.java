/*
 * Fills the ordering landing screen with fixed localized text, color keys and a header icon. There
 * are no variables: invalidateAll sets bit 1, and executeBindings applies all styling when that
 * bit is present and clears it, so later passes do nothing until invalidateAll runs again. viewIds
 * adds two views found by resource id into slots 11 and 12, which is why mapBindings is asked for
 * 13 slots.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.facebook.R;

public class OrderingLandingBindingImpl extends OrderingLandingBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Lets mapBindings find the scroll view and guideline by resource id rather than by binding
     * tag; the slot numbers stored here must match the casts in the private constructor.
     */
    private static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.scrollView, 11);
        viewIds.put(com.telrenia.module.ptcore.R.id.guideline, 12);
    }

    private final ConstraintLayout rootLayout;

    private long dirtyFlags = -1L;
    public OrderingLandingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 13 slots: 0 for the root layout, 1 to 10 for tagged views, 11 and 12 from viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewIds));
    }

    private OrderingLandingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot-to-field pairing is not in sequence; for example, headerTitle comes from slot 3
        // and headerSubtitle from slot 2, and each pair of row texts is crossed the same way
        // (rowText1 from 5, rowText2 from 4).
        super(bindingComponent, root, 0
            , (Guideline) bindings[12]
            , (AppCompatButton) bindings[10]
            , (AppCompatImageView) bindings[1]
            , (AppCompatTextView) bindings[3]
            , (AppCompatTextView) bindings[2]
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[6]
            , (AppCompatTextView) bindings[9]
            , (AppCompatTextView) bindings[8]
            , (NestedScrollView) bindings[11]
            );
        // Only the tagged views are cleared here; the guideline and scroll view, found by id, are
        // not stored or touched.
        this.actionButton.setTag(null);
        this.heroImage.setTag(null);
        this.headerTitle.setTag(null);
        this.headerSubtitle.setTag(null);
        this.rowText1.setTag(null);
        this.rowText2.setTag(null);
        this.rowText3.setTag(null);
        this.rowText4.setTag(null);
        this.rowText5.setTag(null);
        this.rowText6.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The only bit this binding uses, matching the 0x1 mask in executeBindings.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each view gets one localized text and one color key. The rows alternate keys: rowText1,
        // 3 and 5 use list_cell_text, and rowText2, 4 and 6 use list_cell_title.
        if ((dirtyFlags & 0x1L) != 0) {
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.actionButton, 250010);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.actionButton, "button_text");
            net.pelvevik.androidcolocator.common.ImageViewBindings.setIcon(this.heroImage, "ordering_landing_header");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.headerTitle, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.headerTitle, 250003);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.headerSubtitle, 250002);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.headerSubtitle, "list_cell_title");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.rowText1, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.rowText1, 250005);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.rowText2, "list_cell_title");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.rowText2, 250004);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.rowText3, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.rowText3, 250007);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.rowText4, "list_cell_title");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.rowText4, 250006);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.rowText5, 250009);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.rowText5, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.rowText6, "list_cell_title");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.rowText6, 250008);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
