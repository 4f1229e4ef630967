/*
 * Abstract base for a data-binding class over a detail header layout: it holds five non-null view
 * references, two image views and three text views, handed in by a subclass constructor, plus the
 * vendor, content item and item listener variables that a subclass assigns and reads when binding
 * and handling clicks.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.modules.ordering.model.Vendor;

public abstract class BaseDetailHeaderBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView overlayImage;

    @NonNull
    public final AppCompatImageView photo;

    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final AppCompatTextView overlayText;
    protected Vendor vendor;
    protected net.pelvevik.androidcolocator.orderviewdata.ContentItem item;
    protected net.pelvevik.androidcolocator.listeners.ItemListener callback;

    /**
     * The subtitle and overlay parameters are stored as subtitleText and overlayText, and
     * localFieldCount is passed straight to ViewDataBinding.
     */
    protected BaseDetailHeaderBinding(Object bindingComponent, View root, int localFieldCount,
                                      AppCompatImageView overlayImage, AppCompatImageView photo,
                                      AppCompatTextView titleText, AppCompatTextView subtitle,
                                      AppCompatTextView overlay) {
        super(bindingComponent, root, localFieldCount);
        this.overlayImage = overlayImage;
        this.photo = photo;
        this.titleText = titleText;
        this.subtitleText = subtitle;
        this.overlayText = overlay;
    }
}
