/*
 * Binds a list cell to a TagManager.Tag: the tag name goes into the title label and the tag colour
 * paints the divider. The colour is also compared with what getColorFromResource returns for
 * Android's transparent colour. That comparison is made against the divider to decide whether the
 * divider shows, and against the root to choose between two horizontal paddings. setModel sets bit
 * 0x1 and invalidateAll bit 0x2. executeBindings takes and clears these bits under the lock, and
 * only a full invalidation reapplies the title text colour.
 */
package net.pelvevik.androidcolocator.binding;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.goframework.manager.TagManager;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.common.TextBindingUtils;

/**
 * Data Binding class linking list cell UI elements to a tag
 */
public class ListCellBinding2 extends TitleCellBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Bit 0x1 marks a new model and 0x2 a full refresh; the constructor's invalidateAll replaces
     * the -1 start value with 2.
     */
    private long dirtyFlags = -1;

    public ListCellBinding2(DataBindingComponent bindingComponent, View root) {
        // Three views are mapped: index 0 is the root LinearLayout, 1 the divider view and 2 the
        // title label.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ListCellBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (TextView) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dividerView.setTag(null);
        this.titleLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 20, the model, is accepted; any other id returns false.
        if (20 == variableId) {
            setModel((TagManager.Tag) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable TagManager.Tag model) {
        this.titleItem = model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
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
        TagManager.Tag model = this.titleItem;
        // With a null model these defaults stay: colour 0 and a null title, and the comparisons
        // below still run against colour 0.
        int modelColor = 0;
        float paddingValue = 0;
        boolean showDivider = false;
        int dividerVisibility = 0;
        String titleText = null;

        if ((dirtyFlags & 0x3L) != 0) {

            // Take details from item title object
            if (model != null) {
                modelColor = model.color;
                titleText = model.getName();
            }

            // The divider shows only when the tag colour differs from the value
            // getColorFromResource gives for the transparent resource on the divider view.
            int dividerColour = getColorFromResource(this.dividerView, android.R.color.transparent);
            showDivider = modelColor != dividerColour;
            int background = getColorFromResource(this.rootLayout, android.R.color.transparent);
            // Computed separately against the root layout; when true, the row gets details_padding
            // instead of details_show_tag.
            boolean indent = modelColor != background;

            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= showDivider
                        ? 0x20L
                        : 0x10L;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= indent
                        ? 0x8L
                        : 0x4L;
            }

            int tempDividerVisibility = showDivider ? View.VISIBLE
                    : View.GONE;
            // getDimension returns pixels as a float and is cast to int below, which truncates:
            // 16.75 would become 16.
            float horizontalPadding = this.rootLayout.getResources().getDimension(indent
                    ? R.dimen.details_padding
                    : R.dimen.details_show_tag);

            paddingValue = horizontalPadding;
            dividerVisibility = tempDividerVisibility;
        }
        if ((0x3L & dirtyFlags) != 0) {

            // Start and end get the same value, while top and bottom padding are kept from the
            // current layout.
            this.rootLayout.setPaddingRelative((int) paddingValue, this.rootLayout.getPaddingTop(), (int) paddingValue, this.rootLayout.getPaddingBottom());
            // A new ColorDrawable is made on each pass with the model's colour, which is 0 when
            // there is no model.
            this.dividerView.setBackground(new ColorDrawable(modelColor));
            this.dividerView.setVisibility(dividerVisibility);
            TextAdapter.setText(this.titleLabel, titleText);
        }
        // Only a full invalidation sets bit 0x2, so a new model alone does not reapply the text
        // colour.
        if ((dirtyFlags & 0x2L) != 0) {
            TextBindingUtils.setTextColor(this.titleLabel, "list_cell_text");
        }
    }
}
