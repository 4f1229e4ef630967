/*
 * Binds a Link to an album cell and forwards taps to a LinkClickListener. Each setter stores a
 * variable, sets a dirty bit (bit 0 item, bit 1 handler, bit 2 full binding) and requests a
 * rebind. executeBindings takes and clears the bits under the lock, applies the fixed icons, tints
 * and click listener only on a full binding, and writes the image, title and play intent when bit
 * 0 or 2 is set. Taps on the click area reach handleClick through ClickListener.
 */
package net.pelvevik.androidcolocator.binding;

import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.common.ViewTinter;
import net.pelvevik.androidcolocator.listeners.LinkClickListener;
import net.pelvevik.androidcolocator.model.Link;

public class AlbumCellBindingImpl extends AlbumCellBinding implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 4, the
     * full-binding bit.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final View.OnClickListener clickListener;

    public AlbumCellBindingImpl(@NonNull DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 6, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: bit 2 alone already makes executeBindings reread the item,
            // so pending bits 0 and 1 would add nothing.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object build) {

        // Only ids 17 and 18 are taken; any other id returns false, and a value of the wrong type
        // fails the cast.
        switch (variableId) {
            case 17:
                setMediaItem((Link) build);
                return true;
            case 18:
                setClickHandler((LinkClickListener) build);
                return true;
            default:
                return false;
        }

    }

    @Override
    public final void handleClick(int viewId, @Nullable View view) {
        Link item = this.mItem;
        LinkClickListener handler = this.mClickHandler;

        boolean hasHandler = false;
        if (handler != null) {
            hasHandler = true;
        }

        if (hasHandler) {
            handler.onLinkClicked(getRoot().getContext(), item);
        }
    }

    private AlbumCellBindingImpl(DataBindingComponent component, @NonNull View view, Object[] bindings) {
        super(component, view, 0, (LinearLayout) bindings[3],
                (RelativeLayout) bindings[0],
                (ImageView) bindings[4], (ImageView) bindings[1],
                (TextView) bindings[5], (ImageView) bindings[2]);

        contentLayout.setTag(null);
        clickArea.setTag(null);
        icon.setTag(null);
        albumArt.setTag(null);
        titleText.setTag(null);
        playButton.setTag(null);
        setRootTag(view);

        // Created before invalidateAll so the first executeBindings has a listener to attach; the
        // id 1 reaches handleClick, which ignores it.
        this.clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    public void setMediaItem(@Nullable Link item) {
        this.mItem = item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public void setClickHandler(@Nullable LinkClickListener handler) {
        this.mClickHandler = handler;
        synchronized (this) {
            // Bit 1 is never tested in executeBindings because handleClick reads the handler on each
            // tap.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing the bits in one locked step keeps a setter called mid-binding
            // from being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        Link item = mItem;
        Intent intent = null;
        String url = null;
        String title = null;

        // bit 0: item changed, bit 2: first binding
        long dirtyFlags1 = dirtyFlags & 5L;
        // With a null item, url, title and intent stay null and are still written below, clearing
        // what the cell showed before. Example: after setMediaItem alone the flags are 1, and 1 &
        // 5 is 1, so the fixed setup is skipped and the item views refresh. After setClickHandler
        // alone, 2 & 5 is 0 and nothing is redrawn.
        if (dirtyFlags1 != 0 && item != null) {
            url = item.getUrl();
            title = item.getName();
            intent = item.getIntent();
        }
        if ((dirtyFlags & 4L) != 0) {
            ViewTinter.applyTint(contentLayout, "white");
            clickArea.setOnClickListener(clickListener);
            ImageViewBindings.setIcon(icon, "deezer_icon_black");
            ViewTinter.applyTint(icon, "white");
            ViewTinter.applyTint(titleText, "white");
            TextBindingUtils.setTextColor(titleText, "black");
            ImageViewBindings.setIcon(playButton, "audioplayer_album_play_button");
        }
        if (dirtyFlags1 != 0) {

            ImageViewBindings.loadImage(albumArt, url, "detail_album_placeholder");
            TextAdapter.setText(titleText, title);
            ViewTinter.setClickIntent(playButton, intent);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
