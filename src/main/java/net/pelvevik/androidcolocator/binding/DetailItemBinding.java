/*
 * Binds an artist detail screen. Each of eight setters stores its value in a field of the parent
 * binding, sets its own bit in a dirty-flag mask and asks for a rebind. executeBindings later
 * reads and clears that mask under the object lock and pushes only the changed values into views.
 * Bit 0x100 means a full refresh: invalidateAll sets it and the constructor calls invalidateAll,
 * so the first pass also applies fixed colours, localized labels and the two click listeners. Taps
 * on the root image and the share button come back through handleClick with ids 1 and 2 and go to
 * the action listener with the current artist.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.List;

import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ButtonBindings;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.ListBindingUtils;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.common.ViewTinter;
import net.pelvevik.androidcolocator.listeners.ArtistActionListener;
import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.model.Artist2;
import net.pelvevik.androidcolocator.model.Link;

public class DetailItemBinding extends ArtistDetailsBinding implements ClickListener.ClickHandler {

    /**
     * The include and id tables are both null, so mapBindings gets no included layouts and no
     * id-to-slot entries for this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    private final NestedScrollView scrollView;
    private final AppCompatTextView addressText;
    private final AppCompatTextView titleText;
    private final AppCompatTextView subtitleText;
    private final AppCompatTextView countryText;
    private final AppCompatImageView headerImage;
    private final AppCompatTextView priceText;
    private final AppCompatTextView infoText;
    private final AppCompatTextView ratingText;
    private final AppCompatTextView phoneText;
    private final AppCompatTextView actionText;
    private final View.OnClickListener shareClickListener;
    private final View.OnClickListener rootClickListener;
    
    private final AppCompatButton shareButton;

    /**
     * Starts with every bit set, so a pending-bindings check made before the constructor's
     * invalidateAll reports work. Bits 0x1 to 0x80 each mark one variable as changed, and 0x100
     * marks a full refresh.
     */
    private long dirtyFlags = -1L;

    public DetailItemBinding(DataBindingComponent component, View root) {
        // mapBindings gathers the 24 bound views into an array indexed by binding slot, and the
        // private constructor casts each slot to its view type.
        this(component, root, ViewDataBinding.mapBindings(
                component, root, 24, sIncludes, sViewsWithIds));
    }

    private DetailItemBinding(
            DataBindingComponent component,
            View root,
            Object[] bindings
    ) {
        // These slots go to the parent, which holds them as fields used below, such as
        // coverLinksList and overlayText. The other slots are kept as private fields here.
        super(
                component,
                root,
                0,
                (RecyclerView) bindings[13],
                (AppCompatTextView) bindings[16],
                (RecyclerView) bindings[18],
                (AppCompatImageView) bindings[4],
                (RecyclerView) bindings[22],
                (AppCompatImageView) bindings[1],
                (RecyclerView) bindings[20],
                (RecyclerView) bindings[15],
                (RecyclerView) bindings[11],
                (LinearLayout) bindings[7],
                (RecyclerView) bindings[6],
                (AppCompatTextView) bindings[3]
        );
        // Clearing each view's tag drops the marker that was used to find it during mapping.
        this.coverLinksList.setTag(null);
        this.descriptionText.setTag(null);
        this.relatedList.setTag(null);
        this.rootImage.setTag(null);
        this.optionsList.setTag(null);
        this.artistImage.setTag(null);
        this.linksList.setTag(null);
        this.listenLinksList.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.countryText = (AppCompatTextView) bindings[10];
        this.countryText.setTag(null);
        this.titleText = (AppCompatTextView) bindings[12];
        this.titleText.setTag(null);
        this.subtitleText = (AppCompatTextView) bindings[14];
        this.subtitleText.setTag(null);
        this.priceText = (AppCompatTextView) bindings[17];
        this.priceText.setTag(null);
        this.ratingText = (AppCompatTextView) bindings[19];
        this.ratingText.setTag(null);
        this.headerImage = (AppCompatImageView) bindings[2];
        this.headerImage.setTag(null);
        this.actionText = (AppCompatTextView) bindings[21];
        this.actionText.setTag(null);
        this.shareButton = (AppCompatButton) bindings[23];
        this.shareButton.setTag(null);
        this.infoText = (AppCompatTextView) bindings[5];
        this.infoText.setTag(null);
        this.addressText = (AppCompatTextView) bindings[8];
        this.addressText.setTag(null);
        this.phoneText = (AppCompatTextView) bindings[9];
        this.phoneText.setTag(null);
        this.extrasList.setTag(null);
        this.favoriteLayout.setTag(null);
        this.tagsList.setTag(null);
        this.overlayText.setTag(null);
        // Ties this binding to the root view so the binding can be found again from that view.
        setRootTag(root);
        // These integer ids are what handleClick switches on: 2 for the share button and 1 for the
        // root image.
        this.shareClickListener = new ClickListener(this, 2);
        this.rootClickListener = new ClickListener(this, 1);
        // Must come last, after every view field is assigned: it sets the full-refresh bit and
        // schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the mask under the same lock that the setters and executeBindings use when they
        // change it.
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the mask instead of OR-ing into it. 0x100 alone is enough, because every
            // update block in executeBindings tests this bit along with its own.
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change notification never marks anything dirty.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Each id here is the one the matching setter passes to notifyPropertyChanged. An unknown
        // id returns false so the caller can tell the variable does not belong to this layout, and
        // a value of the wrong type throws ClassCastException at the cast.
        if (20 == variableId) {
            setItem((Artist2) variable);
        } else if (11 == variableId) {
            setOptionItems((List) variable);
        } else if (18 == variableId) {
            setItemActions((ArtistActionListener) variable);
        } else if (15 == variableId) {
            setShowDescription((Boolean) variable);
        } else if (13 == variableId) {
            setShowFavorite((Boolean) variable);
        } else if (12 == variableId) {
            setShowShare((Boolean) variable);
        } else if (9 == variableId) {
            setRelatedItems((List) variable);
        } else if (30 == variableId) {
            setExtras((List) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRelatedItems(List relatedItems) {
        this.relatedItems = relatedItems;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setOptionItems(List optionItems) {
        this.optionItems = optionItems;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setShowShare(Boolean showShare) {
        this.showShare = showShare;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setShowFavorite(Boolean showFavorite) {
        this.showFavorite = showFavorite;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setShowDescription(Boolean showDescription) {
        this.showDescription = showDescription;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setItemActions(ArtistActionListener itemActions) {
        this.artistActionListener = itemActions;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setItem(Artist2 item) {
        this.artist = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setExtras(List extras) {
        this.extras = extras;
        synchronized (this) {
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The mask is copied and zeroed under the lock, so a setter that runs during this pass
        // sets a fresh bit and triggers another pass, and its change is not lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // The variables are copied to locals once, so the whole pass works from one set of values
        // even if a setter replaces a field partway through.
        Artist2 item = this.artist;
        List optionItems = this.optionItems;
        Boolean showDescription = this.showDescription;
        Boolean showFavorite = this.showFavorite;
        Boolean showShare = this.showShare;
        List relatedItems = this.relatedItems;
        List extras = this.extras;
        boolean showShareBoolean = false;
        boolean favorite;
        String country;
        String title;
        String subtitle;
        String caption;
        List<TagManager.Tag> tags;
        String subtitle2;
        List<Link> coverLinks;
        List<Link> links;
        List<Link> listenLinks;
        // With a null artist these values stay null or false. For example, setItem(null) gives
        // mask 0x1, and the block below then passes null to the link lists, tags and texts and
        // false to the favourite image.
        if ((dirtyFlags & 0x101L) != 0L && item != null) {
            tags = item.getTags();
            subtitle2 = item.getStyle();
            coverLinks = item.getCoverLinks();
            listenLinks = item.getListenLinks();
            links = item.getLinks();
            country = item.getCountry();
            caption = item.getPhotoCredit();
            title = item.getTitle();
            subtitle = item.getSubtitle();
            favorite = item.isFavorite();
        } else {
            links = null;
            coverLinks = null;
            listenLinks = null;
            country = null;
            caption = null;
            subtitle = null;
            subtitle2 = null;
            tags = null;
            title = null;
            favorite = false;
        }
        int visibleDescription;
        if ((dirtyFlags & 0x108L) != 0L) {
            // safeUnbox turns a null Boolean into false instead of throwing.
            boolean showDescriptionBoolean = ViewDataBinding.safeUnbox(showDescription);
            if ((dirtyFlags & 0x108L) != 0L) {
                dirtyFlags |= showDescriptionBoolean
                        ? 0x400L
                        : 0x200L;
            }
            visibleDescription = showDescriptionBoolean
                    ? 8
                    : 0;
        } else {
            visibleDescription = 0;
        }
        // Outside a pass that has 0x10 or 0x100 set, this stays false, and it is read only by the
        // block with the same mask at the end.
        boolean showFavoriteBoolean = (dirtyFlags & 0x110L) != 0L
                ? ViewDataBinding.safeUnbox(showFavorite)
                : false;
        if ((dirtyFlags & 0x120L) != 0L) {
            showShareBoolean = ViewDataBinding.safeUnbox(showShare);
        }
        // Besides setting the texts and lists, this shows or hides titleText, subtitleText and
        // ratingText according to whether the cover, listen and plain link lists are empty.
        if ((dirtyFlags & 0x101L) != 0L) {
            ListBindingUtils.setItems(coverLinksList, coverLinks);
            ImageViewBindings.setFavorite(rootImage, favorite);
            ImageViewBindings.setDetailImage(artistImage, item);
            ListBindingUtils.setItems(linksList, links);
            ListBindingUtils.setItems(listenLinksList, listenLinks);
            TextAdapter.setText(countryText, country);
            ViewTinter.setVisibleIfNotEmpty(titleText, coverLinks);
            ViewTinter.setVisibleIfNotEmpty(subtitleText, listenLinks);
            ViewTinter.setVisibleIfNotEmpty(ratingText, links);
            TextAdapter.setText(infoText, caption);
            TextAdapter.setText(addressText, subtitle);
            TextAdapter.setText(phoneText, subtitle2);
            ListBindingUtils.setItems(tagsList, tags);
            TextAdapter.setText(overlayText, title);
        }
        // Fixed styling and listeners, applied only on a full refresh. The colour keys and
        // localized text ids go to the helpers unchanged.
        if ((dirtyFlags & 0x100L) != 0L) {
            TextBindingUtils.setTextColor(descriptionText, "text");
            TextBindingUtils.setLinkColor(descriptionText, "text_link");
            rootImage.setOnClickListener(rootClickListener);
            TextBindingUtils.setTextColor(countryText, "list_cell_text");
            TextBindingUtils.setLocalizedText(titleText, 502342);
            TextBindingUtils.setLocalizedText(subtitleText, 51521);
            TextBindingUtils.setTextColor(subtitleText, "list_cell_text");
            TextBindingUtils.setLocalizedText(priceText, 51539);
            TextBindingUtils.setTextColor(priceText, "list_cell_text");
            TextBindingUtils.setLocalizedText(ratingText, 51522);
            TextBindingUtils.setTextColor(ratingText, "list_cell_text");
            ImageViewBindings.setOverlayColor(headerImage, "detail_header_overlay");
            TextBindingUtils.setLocalizedText(actionText, 51546);
            TextBindingUtils.setTextColor(actionText, "list_cell_text");
            this.shareButton.setOnClickListener(shareClickListener);
            ButtonBindings.setBackgroundColor(shareButton, "button_background");
            TextBindingUtils.setLocalizedText(shareButton, 114);
            TextBindingUtils.setTextColor(shareButton, "button_text");
            TextBindingUtils.setTrailingIcon(shareButton, "detail_button_share_android", "button_text");
            TextBindingUtils.setTextColor(infoText, "list_cell_text");
            TextBindingUtils.setTextColor(addressText, "list_cell_text");
            TextBindingUtils.setTextColor(phoneText, "list_cell_text");
            TextBindingUtils.setTextColor(overlayText, "overlay_text");
        }
        // Both the related list contents and the visibility of priceText follow relatedItems.
        if ((dirtyFlags & 0x140L) != 0L) {
            ListBindingUtils.setItems(relatedList, relatedItems);
            ViewTinter.setVisibleIfNotEmpty(priceText, relatedItems);
        }
        if ((dirtyFlags & 0x120L) != 0L) {
            rootImage.setVisibility(ViewTinter.toVisibility(showShareBoolean));
        }
        // actionText is shown only while the option list has items.
        if ((dirtyFlags & 0x102L) != 0L) {
            ListBindingUtils.setItems(optionsList, optionItems);
            ViewTinter.setVisibleIfNotEmpty(actionText, optionItems);
        }
        if ((dirtyFlags & 0x108L) != 0L) {
            this.shareButton.setVisibility(visibleDescription);
        }
        if ((dirtyFlags & 0x180L) != 0L) {
            ListBindingUtils.setItems(extrasList, extras);
        }
        // A null showFavorite was unboxed to false above, and that false is what goes to
        // ViewTinter.toVisibility here.
        if ((dirtyFlags & 0x110L) != 0L) {
            favoriteLayout.setVisibility(ViewTinter.toVisibility(showFavoriteBoolean));
        }
    }

    @Override
    public final void handleClick(int targetClickId, View targetClickView) {
        // The ids match those given to the two ClickListener instances in the constructor. Any
        // other id is ignored.
        switch (targetClickId) {
            case 1: {
                Artist2 artistModel = this.artist;
                ArtistActionListener artistActionListener = this.artistActionListener;
                // With no action listener the tap does nothing. The artist itself may still be
                // null and is passed on as it is.
                boolean artistActionListenerJavaLangObjectNull = (artistActionListener) != (null);
                if (artistActionListenerJavaLangObjectNull) {
                    artistActionListener.onFavoriteClick(this.getRoot().getContext(), artistModel);
                }
                break;
            }
            case 2: {
                Artist2 artistModel = this.artist;
                ArtistActionListener artistActionListener = this.artistActionListener;
                boolean artistActionListenerJavaLangObjectNull = (artistActionListener) != (null);
                if (artistActionListenerJavaLangObjectNull) {
                    // Share button path: the current artist and the root view's context go to
                    // onActionRequested.
                    artistActionListener.onActionRequested(this.getRoot().getContext(), artistModel);
                }
                break;
            }
        }
    }

}
