/*
 * Binds a TipModel onto the checkout tip layout. The public constructor locates 20 views through
 * ViewDataBinding.mapBindings, setTip records the model, and executeBindings later copies the
 * model's strings, cart items and tip visibility into those views. A long bit mask, guarded by the
 * object's lock, holds pending work: bit 0x1 marks a new tip, and bit 0x2 marks a full
 * invalidation, which also applies the fixed localized labels. Setters and invalidateAll only
 * request a rebind; the view writes happen in executeBindings.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.common.ListBindingUtils;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.CartItem;
import net.pelvevik.androidcolocator.orderviewdata.TipModel;

import java.util.List;

public class CheckoutTipBindingImpl extends CheckoutTipBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 11 through 19 of the bindings array for views that mapBindings must
     * find by id; slots 0 to 10 are filled from the layout's binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.total_summary_layout, 11);

        sViewsWithIds.put(R.id.tip_layout, 12);
        sViewsWithIds.put(R.id.tip_textview, 13);
        sViewsWithIds.put(R.id.tip_radio_group, 14);
        sViewsWithIds.put(R.id.radio_button_1, 15);
        sViewsWithIds.put(R.id.radio_button_2, 16);
        sViewsWithIds.put(R.id.radio_button_3, 17);
        sViewsWithIds.put(R.id.radio_button_4, 18);

        sViewsWithIds.put(R.id.stateView, 19);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll immediately replaces this
     * value with 0x2.
     */
    private long dirtyFlags = -1L;

    public CheckoutTipBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private CheckoutTipBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order; for example, slot 10 is
        // the confirm button and slots 15 to 18 are the four radio options.
        super(bindingComponent, root, 0,
                (RecyclerView) bindings[1],
                (TextView) bindings[9],
                (TextView) bindings[8],

                (Button) bindings[10],
                (RadioButton) bindings[15],
                (RadioButton) bindings[16],
                (RadioButton) bindings[17],
                (RadioButton) bindings[18],

                (StatefulView) bindings[19],
                (TextView) bindings[3],
                (TextView) bindings[2],

                (TextView) bindings[5],
                (TextView) bindings[4],
                (ConstraintLayout) bindings[12],
                (RadioGroup) bindings[14],
                (TextView) bindings[13],
                (TextView) bindings[7],

                (TextView) bindings[6],
                (ConstraintLayout) bindings[11]);

        // Clears the tags that mapBindings read to locate these views.
        recyclerView.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        confirmButton.setTag(null);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        valueText.setTag(null);
        labelText.setTag(null);
        tipText.setTag(null);
        tipLabel.setTag(null);
        totalText.setTag(null);
        summaryText.setTag(null);

        setRootTag(root);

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
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int bindingIndex, @Nullable Object variable) {
        boolean variableSet = true;

        // 5 is the id this class uses for tip, and setTip passes the same id to
        // notifyPropertyChanged. Any other id returns false, so the caller learns that the
        // variable is not part of this layout.
        if (5 == bindingIndex) {
            setTip((TipModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void setTip(@Nullable TipModel tip) {
        this.tip = tip;

        synchronized (this) {
            // The bit is set under the same lock that executeBindings uses to read and clear the
            // flags, so the update cannot be lost between the two.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Flags are cleared before the views are written, so a setter that runs during this
            // pass sets its bit again and gets another pass.
            this.dirtyFlags = 0;
        }

        TipModel tip = this.tip;

        String titleString = null;
        String valueString = null;
        String tipString = null;
        String totalString = null;
        List<CartItem> items = null;
        int textVisibility = 0;

        // With a null tip every value keeps its default: null texts, null items, and visibility 0,
        // which is View.VISIBLE, so the tip text and label stay shown.
        if ((dirtyFlags & 0x3L) != 0) {
            if (tip != null) {
                valueString = tip.getValue();
                totalString = tip.getTotal();
                items = tip.getItems();
                titleString = tip.getTitle();
                textVisibility = tip.getTipVisibility();
                tipString = tip.getTip();
            }
        }

        // Only a full invalidation reapplies the localized labels. For example, after construction
        // the flags are 0x2 and this block runs, but a later setTip leaves 0x1 and this block is
        // skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            TextBindingUtils.setLocalizedText(this.subtitleText, 250029);
            TextBindingUtils.setLocalizedText(this.confirmButton, 250029);
            TextBindingUtils.setLocalizedText(this.labelText, 250026);
            TextBindingUtils.setLocalizedText(this.tipLabel, 250027);
            TextBindingUtils.setLocalizedText(this.summaryText, 250061);
        }

        if ((dirtyFlags & 0x3L) != 0) {
            ListBindingUtils.setItems(this.recyclerView, items);
            TextAdapter.setText(this.titleText, titleString);
            TextAdapter.setText(this.valueText, valueString);

            // The tip text and its label share one visibility value taken from the model.
            this.tipText.setVisibility(textVisibility);
            TextAdapter.setText(this.tipText, tipString);
            this.tipLabel.setVisibility(textVisibility);

            TextAdapter.setText(this.totalText, totalString);
        }
    }
}
