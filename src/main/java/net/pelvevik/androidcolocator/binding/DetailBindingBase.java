/*
 * Declares the views and variables shared by the venue detail binding: a header image and text,
 * three lists, a venue, a favorite listener, list data and a visibility flag. The setters are
 * abstract, so the concrete binding can set its own dirty bits and request a rebind. getItem
 * returns the stored venue, which is null until setItem runs.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.pelvevik.androidcolocator.listeners.FavoriteListener;
import net.pelvevik.androidcolocator.model.Venue;

public abstract class DetailBindingBase extends ViewDataBinding {
    public final AppCompatImageView headerImage;
    public final AppCompatTextView headerText;
    public final RecyclerView firstList;
    public final RecyclerView thirdList;

    public final RecyclerView secondList;

    protected Venue item;

    protected FavoriteListener listener;

    /**
     * A raw List whose element type is left to the list binding helpers; in DetailFragmentBinding
     * it feeds the second list and the footer visibility.
     */
    protected List items;

    /**
     * A boxed Boolean, so it can be null; DetailFragmentBinding unboxes it with safeUnbox, which
     * turns null into false.
     */
    protected Boolean visible;

    public Venue getItem() {
        return item;
    }

    public abstract void setItem(Venue item);

    public abstract void setListener(FavoriteListener listener);

    public abstract void setItems(List items);

    public abstract void setVisible(Boolean visible);

    protected DetailBindingBase(Object bindingComponent, View root, int localFieldCount, AppCompatTextView headerTextView,
                                AppCompatImageView headerImageView, RecyclerView firstListView, RecyclerView secondListView,
                                RecyclerView thirdListView) {
        super(bindingComponent, root, localFieldCount);

        this.headerText = headerTextView;
        this.headerImage = headerImageView;
        this.firstList = firstListView;
        this.secondList = secondListView;
        this.thirdList = thirdListView;
    }

}
