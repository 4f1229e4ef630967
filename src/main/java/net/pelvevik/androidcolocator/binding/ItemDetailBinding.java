/*
 * Base data binding for an item detail layout. It exposes seven views as public final fields and
 * six protected bindable variables for subclasses to fill and bind: a Show model, a count, a
 * selection flag, a label and two listeners. The constructor only stores views and sets none of
 * the variables, so they start out null.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.pelvevik.androidcolocator.listeners.FavoriteListener;
import net.pelvevik.androidcolocator.listeners.ShowClickListener;
import net.pelvevik.androidcolocator.model.Show;

public abstract class ItemDetailBinding extends ViewDataBinding {
    // BASE VIEWS
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView priceView;
    @NonNull
    public final AppCompatButton actionButton;
    @NonNull
    public final AppCompatButton secondaryButton;
    //MODEL
    @Bindable
    protected Show model;
    @Bindable
    protected Integer count;
    @Bindable
    protected Boolean selected;
    @Bindable
    protected String label;
    @Bindable
    protected ShowClickListener header;
    @Bindable
    protected FavoriteListener footer;

    /**
     * Views are passed by position and renamed when stored: title becomes titleView, rv becomes
     * recyclerView, menuButton becomes secondaryButton, stageView becomes subtitleView and endHour
     * becomes priceView. Subclasses must therefore supply the views in this order.
     */
    protected ItemDetailBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount,
                                @NonNull ImageView imageView,
                                @NonNull AppCompatButton actionButton,
                                @NonNull TextView title,
                                @NonNull RecyclerView rv,
                                @NonNull AppCompatButton menuButton,
                                @NonNull TextView stageView,
                                @NonNull TextView endHour) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.actionButton = actionButton;
        this.titleView = title;
        this.recyclerView = rv;
        this.secondaryButton = menuButton;
        this.subtitleView = stageView;
        this.priceView = endHour;
    }
}
