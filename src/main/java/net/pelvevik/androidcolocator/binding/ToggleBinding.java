/*
 * Base data binding for a toggle row. It exposes name, description, price, badge and hint texts,
 * an icon and two constraint layouts as public final fields. It also holds a nullable bindable
 * enabled flag, which subclasses set through setEnabled and any caller can read through
 * getEnabled.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ToggleBinding extends ViewDataBinding {
    // BASE VIEWS
    @NonNull
    public final TextView nameView;
    @NonNull
    public final TextView descriptionView;
    @NonNull
    public final TextView priceView;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView badgeView;
    @NonNull
    public final TextView hintView;
    @NonNull
    public final ConstraintLayout footerLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    @Bindable
    protected Boolean enabled;

    /**
     * Views are passed by position; content is stored as contentLayout and footer as footerLayout.
     */
    protected ToggleBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount,
                            @NonNull TextView nameView,
                            @NonNull TextView descriptionView,
                            @NonNull TextView priceView,
                            @NonNull ImageView iconView,
                            @NonNull Guideline guideline,
                            @NonNull TextView badgeView,
                            @NonNull ConstraintLayout content,
                            @NonNull ConstraintLayout footer,
                            @NonNull TextView hintView) {
        super(bindingComponent, root, localFieldCount);

        this.nameView = nameView;
        this.descriptionView = descriptionView;
        this.priceView = priceView;
        this.iconView = iconView;
        this.badgeView = badgeView;
        this.contentLayout = content;
        this.footerLayout = footer;
        this.hintView = hintView;
    }

    /**
     * Returns the boxed value as stored, so callers must handle null before unboxing; the value
     * stays null until a subclass sets it.
     */
    @Nullable
    public Boolean getEnabled() {
        return enabled;
    }

    public abstract void setEnabled(@Nullable Boolean enabled);
}
