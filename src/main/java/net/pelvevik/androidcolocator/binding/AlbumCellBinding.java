/*
 * Abstract data-binding holder for an album cell. It keeps final references to six views of the
 * inflated layout and two nullable variables, a Link item and a LinkClickListener. A subclass such
 * as AlbumCellBindingImpl writes these in its setters and reads them when binding and on clicks.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.listeners.LinkClickListener;
import net.pelvevik.androidcolocator.model.Link;

public abstract class AlbumCellBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final RelativeLayout clickArea;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView albumArt;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView playButton;

    /**
     * Hands the component, root view and tracked-field count to ViewDataBinding, then stores each
     * view exactly as passed, so the subclass's argument order decides which inflated view lands
     * in which field.
     */
    protected AlbumCellBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout contentLayout
            , RelativeLayout clickArea, ImageView icon, ImageView albumArt
            , TextView titleText, ImageView playButton) {
        super(bindingComponent, view, localFieldCount);
        this.contentLayout = contentLayout;
        this.clickArea = clickArea;
        this.icon = icon;
        this.albumArt = albumArt;
        this.titleText = titleText;
        this.playButton = playButton;
    }


    @Nullable
    protected Link mItem;

    @Nullable
    protected LinkClickListener mClickHandler;

}
