package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * A show row of a venue: title, subtitle, venue, tags, summary and buttons.
 * Only the views of the layout for now; the full binding waits in src/pending.
 */
public class VenueItemBinding extends ViewDataBinding {
    public final TextView titleText;
    public final TextView subtitleView;
    public final TextView priceView;
    public final RecyclerView recyclerView;
    public final TextView titleView;
    public final AppCompatButton actionButton2;
    public final AppCompatButton secondaryButton;
    public final AppCompatButton actionButton;
    public final ImageView imageView;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    public VenueItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, null));
    }

    private VenueItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        this.priceView = (TextView) bindings[3];
        this.priceView.setTag(null);
        this.recyclerView = (RecyclerView) bindings[4];
        this.recyclerView.setTag(null);
        this.titleView = (TextView) bindings[5];
        this.titleView.setTag(null);
        this.actionButton2 = (AppCompatButton) bindings[6];
        this.actionButton2.setTag(null);
        this.secondaryButton = (AppCompatButton) bindings[7];
        this.secondaryButton.setTag(null);
        this.actionButton = (AppCompatButton) bindings[8];
        this.actionButton.setTag(null);
        this.imageView = (ImageView) bindings[9];
        this.imageView.setTag(null);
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
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are bound yet.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
