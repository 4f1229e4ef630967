/*
 * Binds one row of a show list from a Show and five other variables, and routes its four clickable
 * views back to listeners. Each setter stores its value in a base-class field, sets one dirty bit
 * (1 action handler, 2 title, 4 visible, 8 position, 16 click handler, 32 item, 64 full
 * invalidate) and requests a rebind. executeBindings reads and clears the bits under the lock and
 * reapplies only the groups they select. Clicks arrive as ids 1 to 4, and handleClick reads the
 * fields at that moment, so listeners set after the last bind still take effect.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.List;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ButtonBindings;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.ListBindingUtils;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.common.ViewTinter;
import net.pelvevik.androidcolocator.listeners.FavoriteListener;
import net.pelvevik.androidcolocator.listeners.ShowClickListener;
import net.pelvevik.androidcolocator.model.Show;
import net.pelvevik.androidcolocator.model.Venue;

/**
 * Binds one show row: title, subtitle, summary, venue, tags, a favourite-style icon and three
 * buttons, each routed through a numbered ClickListener back into handleClick.
 */
public class VenueItemBinding extends ItemDetailBinding implements ClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * These views are kept only here, not in ItemDetailBinding: the root (slot 0), a title text
     * (slot 1) and a second action button (slot 6).
     */
    private final LinearLayout rootLayout;
    private final TextView titleText;
    private final AppCompatButton actionButton2;
    /**
     * There is one listener per clickable view; each one wraps this binding together with the id
     * that handleClick dispatches on.
     */
    private final View.OnClickListener clickCallback4;
    private final View.OnClickListener clickCallback2;
    private final View.OnClickListener clickCallback3;
    private final View.OnClickListener clickCallback1;
    /**
     * -1 marks every bit dirty until the constructor's invalidateAll replaces it with 64.
     */
    private long dirtyFlags = -1;

    public VenueItemBinding(DataBindingComponent parentBindingComponent,
        View viewRoot) {
        // There are no includes and no id-mapped views, so all ten slots are located by binding
        // tag.
        this(parentBindingComponent, viewRoot,
            ViewDataBinding.mapBindings(parentBindingComponent, viewRoot, 10, sIncludes, sViewsWithIds));
    }

    private VenueItemBinding(DataBindingComponent parentBindingComponent, View viewRoot,
        Object[] bindingLocalizedResources) {
        super(parentBindingComponent, viewRoot, 0, (ImageView) bindingLocalizedResources[9], (AppCompatButton) bindingLocalizedResources[8], (TextView) bindingLocalizedResources[5], (RecyclerView) bindingLocalizedResources[4], (AppCompatButton) bindingLocalizedResources[7], (TextView) bindingLocalizedResources[2], (TextView) bindingLocalizedResources[3]);
        this.imageView.setTag((Object) null);
        this.actionButton.setTag((Object) null);
        Object obj = bindingLocalizedResources[0];
        this.rootLayout = (LinearLayout) obj;
        ((LinearLayout) obj).setTag((Object) null);
        TextView textView = (TextView) bindingLocalizedResources[1];
        this.titleText = textView;
        textView.setTag((Object) null);
        AppCompatButton appCompatButton = (AppCompatButton) bindingLocalizedResources[6];
        this.actionButton2 = appCompatButton;
        appCompatButton.setTag((Object) null);
        this.titleView.setTag((Object) null);
        this.recyclerView.setTag((Object) null);
        this.secondaryButton.setTag((Object) null);
        this.subtitleView.setTag((Object) null);
        this.priceView.setTag((Object) null);
        setRootTag(viewRoot);
        // The ids 1 to 4 passed here are the ones handleClick switches on; renumbering one means
        // changing both places.
        this.clickCallback4 = new ClickListener(this, 4);
        this.clickCallback2 = new ClickListener(this, 2);
        this.clickCallback3 = new ClickListener(this, 3);
        this.clickCallback1 = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 64 alone is enough for a full pass, because each mask tested in executeBindings
            // (68, 72 and 96) contains 64.
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Maps variable ids to setters: 18 to the action handler, 2 to the title, 12 to visible,
        // 16 to position, 44 to the click handler and 29 to the item. Any other id returns false,
        // and a value of the wrong type fails its cast.
        if (18 == i) {
            setActionHandler((ShowClickListener) obj);
            return true;
        } else if (2 == i) {
            setTitle((String) obj);
            return true;
        } else if (12 == i) {
            setVisible((Boolean) obj);
            return true;
        } else if (16 == i) {
            setPosition((Integer) obj);
            return true;
        } else if (44 == i) {
            setClickHandler((FavoriteListener) obj);
            return true;
        } else if (29 != i) {
            return false;
        } else {
            setItem((Show) obj);
            return true;
        }
    }

    @Override // net.pelvevik.androidcolocator.callback.ClickListener.ClickHandler
    public final void handleClick(int i, View view) {
        ShowClickListener showClickListener;
        Show show;
        // Dispatches on the ClickListener id; any id outside 1 to 4 does nothing.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        // The icon click needs only the action handler; the model, position and
                        // title may be null and are passed through as they are.
                        String str2 = this.label;
                        Integer num2 = this.count;
                        showClickListener = this.header;
                        Show show2 = this.model;
                        if (showClickListener != null) {
                            showClickListener.onIconClick(getRoot().getContext(), show2, num2, str2);
                        }
                    }
                } else {
                    showClickListener = this.header;
                    show = this.model;
                    // Both the handler and the show are required, so a click that arrives before
                    // setItem or setActionHandler is ignored.
                    if (showClickListener != null && show != null) {
                        showClickListener.onSecondaryLinkClick(getRoot().getContext(), show.getLivestreamUrl());
                    }
                }
            } else {
                showClickListener = this.header;
                show = this.model;
                if (showClickListener != null && show != null) {
                    showClickListener.onPrimaryLinkClick(getRoot().getContext(), show.getTicketLink());
                }
            }
        } else {
            FavoriteListener favoriteListener = this.footer;
            show = this.model;
            // Id 1 uses the click handler from setClickHandler, not the action handler.
            if (favoriteListener != null && show != null) {
                favoriteListener.onVenueClick(getRoot().getContext(), show.getVenue());
            }
        }
    }

    public void setTitle(String str) {
        // Stored as label. Only the icon click reads it, so bit 2 changes no view in
        // executeBindings.
        this.label = str;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setVisible(Boolean bool) {
        // This value controls only the icon's visibility, through bit 4.
        this.selected = bool;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public void setPosition(Integer num) {
        // Read by the icon click, and used under bit 8 to build the content descriptions.
        this.count = num;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setActionHandler(ShowClickListener showClickListener) {
        // As with the title, bit 1 reaches no view; the handler is read at click time.
        this.header = showClickListener;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public void setItem(Show show) {
        // Bit 32 recomputes every value taken from the show.
        this.model = show;
        synchronized (this) {
            this.dirtyFlags |= 32;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    public void setClickHandler(FavoriteListener favoriteListener) {
        // Bit 16 reaches no view; handleClick reads this listener for id 1.
        this.footer = favoriteListener;
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long j;
        boolean z;
        String str;
        List<TagManager.Tag> list;
        Venue venue;
        String str2;
        String str3;
        String str4;
        String str5;
        String venueTitle;
        boolean z2;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Only the three fields that feed views are read here; header, label and footer are used
        // only by handleClick.
        Boolean bool = this.selected;
        Integer num = this.count;
        Show show2 = this.model;
        // 68 is 64|4, so the visibility group runs on a full pass or after setVisible; a null
        // visible unboxes to false.
        long j2 = j & 68;
        if (j2 != 0) {
            z = ViewDataBinding.safeUnbox(bool);
        } else {
            z = false;
        }
        // 72 is 64|8. Position 3 gives the descriptions Show_Panel_3 and Show_Venue_3, and a null
        // position unboxes to 0, giving Show_Panel_0.
        if ((j & 72) != 0) {
            String positionText = String.valueOf(ViewDataBinding.safeUnbox(num));
            str2 = "Show_Venue_" + positionText;
            str = "Show_Panel_" + positionText;
        } else {
            str = null;
            str2 = null;
        }
        // 96 is 64|32, and j & 96 is never negative, so i is 1 when either bit is set and 0
        // otherwise.
        int i = ((j & 96) > 0 ? 1 : ((j & 96) == 0 ? 0 : -1));
        if (i != 0) {
            // A null show leaves every derived value null or false, so those values replace what
            // the views showed before.
            if (show2 != null) {
                str3 = show2.getPrice();
                str5 = show2.getTicketLink();
                z2 = show2.isFavorite();
                String secondaryLink = show2.getLivestreamUrl();
                list = show2.getTags();
                venue = show2.getVenue();
                str4 = secondaryLink;
            } else {
                list = null;
                venue = null;
                str5 = null;
                str4 = null;
                z2 = false;
                str3 = null;
            }
            venueTitle = venue != null ? venue.getTitle() : null;
        } else {
            list = null;
            venue = null;
            venueTitle = null;
            str5 = null;
            z2 = false;
            str4 = null;
            str3 = null;
        }
        // Full pass only: click listeners, colour keys and the fixed button texts, none of which
        // any variable affects.
        if ((j & 64) != 0) {
            // imageView gets id 4, actionButton id 3, actionButton2 id 1 and secondaryButton id 2.
            this.imageView.setOnClickListener(this.clickCallback4);
            this.actionButton.setOnClickListener(this.clickCallback3);
            ButtonBindings.setBackgroundColor(this.actionButton, "button_background");
            TextBindingUtils.setLocalizedText(this.actionButton, 51537);
            TextBindingUtils.setTextColor(this.actionButton, "button_text");
            TextBindingUtils.setTextColor(this.titleText, "list_cell_title");
            this.actionButton2.setOnClickListener(this.clickCallback1);
            ButtonBindings.setBackgroundColor(this.actionButton2, "button_background");
            TextBindingUtils.setLocalizedText(this.actionButton2, 51540);
            TextBindingUtils.setTextColor(this.actionButton2, "button_text");
            TextBindingUtils.setTextColor(this.titleView, "list_cell_title");
            this.secondaryButton.setOnClickListener(this.clickCallback2);
            ButtonBindings.setBackgroundColor(this.secondaryButton, "button_background");
            TextBindingUtils.setLocalizedText(this.secondaryButton, 51535);
            TextBindingUtils.setTextColor(this.secondaryButton, "button_text");
            TextBindingUtils.setTextColor(this.subtitleView, "list_cell_title");
            TextBindingUtils.setTextColor(this.priceView, "list_cell_title");
        }
        if (j2 != 0) {
            this.imageView.setVisibility(ViewTinter.toVisibility(z));
        }
        if (i != 0) {
            ImageViewBindings.setFavorite(this.imageView, z2);
            // Each link button's visibility follows its own link: actionButton follows the
            // livestream URL and secondaryButton the ticket link, matching the links handleClick
            // opens for ids 3 and 2.
            ButtonBindings.setLinkVisibility(this.actionButton, str4);
            TextBindingUtils.setShowTitle(this.titleText, show2, null);
            TextBindingUtils.setAccessibilityText(this.actionButton2, venueTitle, null);
            ButtonBindings.setVenue(this.actionButton2, venue);
            // titleView shows the price and priceView shows the venue title; the venue title is
            // also actionButton2's accessibility text.
            TextAdapter.setText(this.titleView, str3);
            ListBindingUtils.setItems(this.recyclerView, list);
            ButtonBindings.setLinkVisibility(this.secondaryButton, str5);
            TextBindingUtils.setShowSubtitle(this.subtitleView, show2);
            TextAdapter.setText(this.priceView, venueTitle);
        }
        // Content descriptions are set only when getBuildSdkInt reports at least 4; the root gets
        // the panel text and priceView gets the venue text.
        if ((j & 72) != 0 && ViewDataBinding.getBuildSdkInt() >= 4) {
            this.rootLayout.setContentDescription(str);
            this.priceView.setContentDescription(str2);
        }
    }
}
