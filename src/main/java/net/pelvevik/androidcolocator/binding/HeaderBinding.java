/*
 * Holds the icon, title and subtitle views of a header layout as public final fields for data
 * binding subclasses. It declares no bindable variables, so it only exposes views and passes the
 * binding component, root and local field count on to ViewDataBinding.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class HeaderBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final AppCompatTextView titleView;
    @NonNull
    public final AppCompatTextView subtitleView;

    protected HeaderBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount,
                            @NonNull AppCompatImageView iconView, @NonNull AppCompatTextView titleView, @NonNull AppCompatTextView subtitleView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
