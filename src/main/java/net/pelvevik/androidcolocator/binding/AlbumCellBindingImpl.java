package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * An album cell: art, play button, title and icon.
 * Only the views of the layout for now; the full binding waits in src/pending.
 */
public class AlbumCellBindingImpl extends ViewDataBinding {
    public final ImageView albumArt;
    public final ImageView playButton;
    public final LinearLayout contentLayout;
    public final ImageView icon;
    public final TextView titleText;
    public final RelativeLayout clickArea;
    private long dirtyFlags = -1;

    public AlbumCellBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, null));
    }

    private AlbumCellBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.clickArea = (RelativeLayout) bindings[0];
        this.clickArea.setTag(null);
        this.albumArt = (ImageView) bindings[1];
        this.albumArt.setTag(null);
        this.playButton = (ImageView) bindings[2];
        this.playButton.setTag(null);
        this.contentLayout = (LinearLayout) bindings[3];
        this.contentLayout.setTag(null);
        this.icon = (ImageView) bindings[4];
        this.icon.setTag(null);
        this.titleText = (TextView) bindings[5];
        this.titleText.setTag(null);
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
