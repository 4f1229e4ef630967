/*
 * Drives the detail screen from an Event2 and six other inputs. Each setter stores its value, ORs
 * its own bit into dirtyFlags (item 1, tags 2, itemAction 4, available 8, expanded 16, sessions
 * 32, speakers 64) and requests a rebind. invalidateAll sets 128, which every mask in
 * executeBindings includes. executeBindings takes and clears the flags under the lock and updates
 * only the views whose mask overlaps the changed bits. Clicks on heroImage and shareButton reach
 * handleClick through two ClickListener callbacks with ids 1 and 2, which pass the current item to
 * the current itemAction.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.manager.TagManager;

import net.pelvevik.androidcolocator.listeners.ItemActionHandler;
import net.pelvevik.androidcolocator.model.Event2;
import net.pelvevik.androidcolocator.model.Link;

import java.util.List;

public class DetailBindingImpl extends DetailBinding implements net.pelvevik.androidcolocator.callback.ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewIds = null;

    /**
     * Views held only here and not exposed through DetailBinding; they receive their fixed text
     * and colors in the 0x80 block of executeBindings.
     */
    private final NestedScrollView scrollRoot;

    private final AppCompatTextView titleText2;

    private final AppCompatTextView subtitleText;

    private final AppCompatTextView footerText2;

    private final AppCompatButton shareButton;

    private final AppCompatImageView headerOverlay;

    private final AppCompatTextView priceText;

    private final AppCompatTextView dateText;

    private final AppCompatTextView locationText;

    // listeners
    private final View.OnClickListener mCallback7;
    /**
     * Built once in the constructor and attached only in the 0x80 block, so they are in place
     * after any full rebind.
     */
    private final View.OnClickListener mCallback8;

    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 128.
     */
    private long dirtyFlags = -1L;
    public DetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Maps 19 slots, indexes 0 to 18; slot 0 is the NestedScrollView root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, includes, viewIds));
    }

    private DetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must match the parameter order of the DetailBinding constructor; for
        // example, slot 11 becomes titleText and slot 3 becomes footerText.
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[11]
            , (AppCompatImageView) bindings[4]
            , (RecyclerView) bindings[17]
            , (AppCompatImageView) bindings[1]
            , (RecyclerView) bindings[15]
            , (RecyclerView) bindings[10]
            , (RecyclerView) bindings[8]
            , (RecyclerView) bindings[13]
            , (RecyclerView) bindings[6]
            , (AppCompatTextView) bindings[3]
            );
        this.titleText.setTag(null);
        this.heroImage.setTag(null);
        this.speakersList.setTag(null);
        this.overlayImage.setTag(null);
        this.linksList.setTag(null);
        this.galleryList.setTag(null);
        this.scrollRoot = (NestedScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.titleText2 = (AppCompatTextView) bindings[12];
        this.titleText2.setTag(null);
        this.subtitleText = (AppCompatTextView) bindings[14];
        this.subtitleText.setTag(null);
        this.footerText2 = (AppCompatTextView) bindings[16];
        this.footerText2.setTag(null);
        this.shareButton = (AppCompatButton) bindings[18];
        this.shareButton.setTag(null);
        this.headerOverlay = (AppCompatImageView) bindings[2];
        this.headerOverlay.setTag(null);
        this.priceText = (AppCompatTextView) bindings[5];
        this.priceText.setTag(null);
        this.dateText = (AppCompatTextView) bindings[7];
        this.dateText.setTag(null);
        this.locationText = (AppCompatTextView) bindings[9];
        this.locationText.setTag(null);
        this.tagsList.setTag(null);
        this.sessionsList.setTag(null);
        this.relatedList.setTag(null);
        this.footerText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new net.pelvevik.androidcolocator.callback.ClickListener(this, 1);
        // The second argument is the callback id that handleClick switches on: 1 for the hero
        // image and 2 for the share button.
        mCallback8 = new net.pelvevik.androidcolocator.callback.ClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 128 is 0x80, the bit that every mask in executeBindings includes, so one pass after
            // this refreshes every view.
            dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (20 == variableId) {
                setItem((Event2) variable);
            }
            else if (11 == variableId) {
                setTags((List) variable);
            }
            else if (18 == variableId) {
                setItemAction((ItemActionHandler) variable);
            }
            else if (15 == variableId) {
                setAvailable((Boolean) variable);
            }
            else if (12 == variableId) {
                setExpanded((Boolean) variable);
            }
            else if (32 == variableId) {
                setSessions((List) variable);
            }
            else if (30 == variableId) {
                setSpeakers((List) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void handleClick(int callbackId, View eventEventDetailItem) {
        switch(callbackId) {
            case 1: {
                boolean eventEventJavaLangObjectNull = false;
                ItemActionHandler itemAction1 = itemAction;

                Event2 eventEvent = item;

                // only forwards the click when a handler is bound
                eventEventJavaLangObjectNull = (itemAction1) != (null);
                if (eventEventJavaLangObjectNull) {


                    itemAction1.onFavoriteClick(getRoot().getContext(), eventEvent);
                }
                break;
            }
            case 2: {
                boolean eventEventJavaLangObjectNull = false;
                Event2 eventEvent = item;
                ItemActionHandler itemAction = this.itemAction;


                // Same guard as case 1: without a bound handler the share click is dropped.
                eventEventJavaLangObjectNull = (itemAction) != (null);
                if (eventEventJavaLangObjectNull) {


                    itemAction.onActionClicked(getRoot().getContext(), eventEvent);
                }
                break;
            }
        }
    }
    @Override
    public void setTags(List Tags) {
        this.tags = Tags;
        synchronized (this) {
            // Bit 2 drives the 0x82 block, which feeds speakersList and footerText2.
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setExpanded(Boolean Expanded) {
        this.expanded = Expanded;
        synchronized (this) {
            dirtyFlags |= 16L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setAvailable(Boolean Available) {
        this.available = Available;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setItemAction(ItemActionHandler ItemAction) {
        this.itemAction = ItemAction;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setItem(Event2 Item) {
        this.item = Item;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setSpeakers(List Speakers) {
        this.speakers = Speakers;
        synchronized (this) {
            // Bit 64 drives the 0xc0 block, which fills tagsList from this list.
            dirtyFlags |= 64L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void setSessions(List Sessions) {
        this.sessions = Sessions;
        synchronized (this) {
            dirtyFlags |= 32L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so a setter that runs during this pass
        // marks its bit for the following pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Event2 eventEvent = item;
        List tags = this.tags;
        Boolean available = this.available;
        Boolean expanded = this.expanded;
        List sessions = this.sessions;
        List speakers = this.speakers;
        List<Link> eventListenLinks = null;
        List<Link> eventLinks = null;
        boolean eventFavorite = false;
        List<TagManager.Tag> eventTags1 = null;
        String eventPhotoCredit = null;
        String eventTitle = null;
        String eventSubtitle3 = null;
        int availableViewGONEViewVISIBLE = 0;
        boolean expandedBoolean = false;

        // Item changed or full rebind. With a null item the locals keep their defaults (null
        // strings and lists, favorite false), and those defaults are still pushed to the views
        // below.
        if ((dirtyFlags & 0x81L) != 0) {



            if (eventEvent != null) {
                eventTags1 = eventEvent.getTags();
                eventListenLinks = eventEvent.getListenLinks();
                eventLinks = eventEvent.getLinks();
                eventPhotoCredit = eventEvent.getPhotoCredit();
                eventTitle = eventEvent.getTitle();
                eventSubtitle3 = eventEvent.getSubtitle();
                eventFavorite = eventEvent.isFavorite();
            }
        }
        if ((dirtyFlags & 0x88L) != 0) {


            // safeUnbox turns a null Boolean into false, so an unset flag leaves the share button
            // visible.
            boolean availableBoolean = ViewDataBinding.safeUnbox(available);
            if((dirtyFlags & 0x88L) != 0) {
                if(availableBoolean) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }

            // the share button is hidden while "available" is true
            availableViewGONEViewVISIBLE = (availableBoolean) ? (View.GONE) : (View.VISIBLE);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // Computed under the same 0x90 mask that later applies it, so an unchanged expanded
            // value never resets heroImage's visibility.
            expandedBoolean = ViewDataBinding.safeUnbox(expanded);
        }
        // 0x80 is only set by invalidateAll, so the static styling runs once per full rebind
        if ((dirtyFlags & 0x80L) != 0) {
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.titleText, "text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLinkColor(this.titleText, "text_link");
            this.heroImage.setOnClickListener(mCallback7);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.titleText2, 51536);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.titleText2, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.subtitleText, 51522);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.subtitleText, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.footerText2, 51546);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.footerText2, "list_cell_text");
            this.shareButton.setOnClickListener(mCallback8);
            net.pelvevik.androidcolocator.common.ButtonBindings.setBackgroundColor(this.shareButton, "button_background");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.shareButton, 114);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.shareButton, "button_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTrailingIcon(this.shareButton, "detail_button_share_android", "button_text");
            net.pelvevik.androidcolocator.common.ImageViewBindings.setOverlayColor(this.headerOverlay, "detail_header_overlay");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.priceText, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.dateText, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setLocalizedText(this.locationText, 51521);
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.locationText, "list_cell_text");
            net.pelvevik.androidcolocator.common.TextBindingUtils.setTextColor(this.footerText, "overlay_text");
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // heroImage visibility comes from expanded through ViewTinter.toVisibility,
            // independent of the favorite state applied to the same view in the 0x81 block.
            this.heroImage.setVisibility(net.pelvevik.androidcolocator.common.ViewTinter.toVisibility(expandedBoolean));
        }
        if ((dirtyFlags & 0x81L) != 0) {
            // Every field read from the item is applied in one block, so changing any of them
            // requires a fresh setItem or invalidateAll.
            net.pelvevik.androidcolocator.common.ImageViewBindings.setFavorite(this.heroImage, eventFavorite);
            net.pelvevik.androidcolocator.common.ImageViewBindings.setDetailImage(this.overlayImage, eventEvent);
            net.pelvevik.androidcolocator.common.ListBindingUtils.setItems(this.linksList, eventLinks);
            net.pelvevik.androidcolocator.common.ListBindingUtils.setItems(this.galleryList, eventListenLinks);
            // subtitleText visibility follows the links list and locationText follows the listen
            // links, so those fixed labels track whether their lists have content, as
            // setVisibleIfNotEmpty decides.
            net.pelvevik.androidcolocator.common.ViewTinter.setVisibleIfNotEmpty(this.subtitleText, eventLinks);
            net.pelvevik.androidcolocator.adapters.TextAdapter.setText(this.priceText, eventPhotoCredit);
            net.pelvevik.androidcolocator.adapters.TextAdapter.setText(this.dateText, eventSubtitle3);
            net.pelvevik.androidcolocator.common.ViewTinter.setVisibleIfNotEmpty(this.locationText, eventListenLinks);
            net.pelvevik.androidcolocator.common.ListBindingUtils.setItems(this.relatedList, eventTags1);
            net.pelvevik.androidcolocator.adapters.TextAdapter.setText(this.footerText, eventTitle);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            // The tags list fills speakersList and also controls footerText2's visibility.
            net.pelvevik.androidcolocator.common.ListBindingUtils.setItems(this.speakersList, tags);
            net.pelvevik.androidcolocator.common.ViewTinter.setVisibleIfNotEmpty(this.footerText2, tags);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            // Sessions control titleText2's visibility as well as filling sessionsList; 0xa0 is
            // the sessions bit 32 plus the full rebind bit 128.
            net.pelvevik.androidcolocator.common.ViewTinter.setVisibleIfNotEmpty(this.titleText2, sessions);
            net.pelvevik.androidcolocator.common.ListBindingUtils.setItems(this.sessionsList, sessions);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            // Applies the value computed in the 0x88 block; both use the same mask, so the local
            // is never used at its default of 0.
            this.shareButton.setVisibility(availableViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            // The speakers list fills tagsList; 0xc0 is bit 64 plus bit 128.
            net.pelvevik.androidcolocator.common.ListBindingUtils.setItems(this.tagsList, speakers);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
