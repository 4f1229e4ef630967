/*
 * Declares the detail screen binding: ten public view references fixed at construction and seven
 * protected bound inputs (an Event2 item, three lists, two Booleans and an action handler). Each
 * input is written through an abstract setter that a subclass implements to store the value and
 * schedule a rebind. Only item has a getter here.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.pelvevik.androidcolocator.listeners.ItemActionHandler;
import net.pelvevik.androidcolocator.model.Event2;

import java.util.List;

public abstract class DetailBinding extends ViewDataBinding {

    public final AppCompatTextView titleText;

    public final AppCompatImageView heroImage;

    public final RecyclerView speakersList;

    public final AppCompatImageView overlayImage;

    public final RecyclerView linksList;

    public final RecyclerView galleryList;

    public final RecyclerView tagsList;

    public final RecyclerView sessionsList;

    public final RecyclerView relatedList;

    public final AppCompatTextView footerText;

    /**
     * The event shown on the screen; a subclass reads it when binding views and again at click
     * time.
     */
    protected Event2 item;

    /**
     * Raw List types, so a caller may pass lists of any element type without a compile-time check.
     */
    protected List tags;

    protected Boolean available;

    protected Boolean expanded;

    protected List sessions;

    protected List speakers;

    protected ItemActionHandler itemAction;

    /**
     * Passes localFieldCount to ViewDataBinding and stores each view in the same-named field. The
     * subclass's argument order alone decides which mapped view ends up in which field.
     */
    protected DetailBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            AppCompatTextView titleText1,
            AppCompatImageView heroImage1,
            RecyclerView speakersList1,
            AppCompatImageView overlayImage1,
            RecyclerView linksList1,
            RecyclerView galleryList1,
            RecyclerView tagsList1,
            RecyclerView sessionsList1,
            RecyclerView relatedList1,
            AppCompatTextView footerText1) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText1;
        this.heroImage = heroImage1;
        this.speakersList = speakersList1;
        this.overlayImage = overlayImage1;
        this.linksList = linksList1;
        this.galleryList = galleryList1;
        this.tagsList = tagsList1;
        this.sessionsList = sessionsList1;
        this.relatedList = relatedList1;
        this.footerText = footerText1;
    }

    public Event2 getItem() {
        return item;
    }

    /**
     * Each setter below is expected to record its input as changed so that the next
     * executeBindings pass refreshes the views that depend on it.
     */
    public abstract void setTags(List tags);


    public abstract void setExpanded(Boolean expanded);


    public abstract void setAvailable(Boolean available);



    public abstract void setItemAction(ItemActionHandler itemAction);



    public abstract void setItem(Event2 item);



    public abstract void setSpeakers(List speakers);



    public abstract void setSessions(List sessions);



}
