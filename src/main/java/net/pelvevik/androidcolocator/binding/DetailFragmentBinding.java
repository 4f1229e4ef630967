/*
 * Binds the venue detail screen. One Venue fills the header, the first and third lists, several
 * texts and the rating widgets. A separate list fills the second list and the footer, and a
 * Boolean drives the action button's visibility. Each setter sets its own bit in dirtyFlags (0x1
 * item, 0x2 items, 0x4 listener, 0x8 visible) and requests a rebind, while invalidateAll sets
 * 0x10. executeBindings consumes the bits and refreshes only the view groups they cover. A button
 * click reads the current item and listener directly.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.widget.RatingView;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView;

import java.util.List;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ButtonBindings;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.ListBindingUtils;
import net.pelvevik.androidcolocator.common.RatingBinder;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.common.ViewTinter;
import net.pelvevik.androidcolocator.listeners.FavoriteListener;
import net.pelvevik.androidcolocator.model.Link;
import net.pelvevik.androidcolocator.model.Venue;

public class DetailFragmentBinding extends DetailBindingBase implements ClickListener.ClickHandler {
    /**
     * Created once in the constructor with source id 1 and forwards clicks to handleClick. It is
     * attached to the action button only on the full rebind (bit 0x10).
     */
    private final View.OnClickListener layoutClickListener;

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because every view here is found through binding tags rather than through id lookups.
     */
    private static final SparseIntArray viewsWithIds = null;
    private final AppCompatButton actionButton;
    private final AppCompatTextView descriptionText;
    private final AppCompatTextView detailText;
    private final AppCompatTextView footerText;
    private final AppCompatImageView headerOverlay;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x10.
     */
    private long dirtyFlags = -1L;
    private final NestedScrollView scrollView;
    private final RatingView ratingView;
    private final GORateItemView ratingItem;
    private final AppCompatTextView overlayText;
    private final AppCompatTextView infoText;

    public DetailFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 15 slots: indexes 0 to 14 hold the root scroll view and the tagged child views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, includes, viewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L)
                return true;
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs, so pending setter bits are dropped. Every mask in
            // executeBindings (0x11, 0x12, 0x18) includes 0x10, so each group is refreshed anyway.
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean dataBindingTrue = true;
        // The ids 18, 20, 30 and 31 are the same ones the setters pass to notifyPropertyChanged;
        // any other id returns false.
        switch (variableId) {
            case 18:
                setListener((FavoriteListener) variable);
                return dataBindingTrue;
            case 30:
                setItems((List) variable);
                return dataBindingTrue;
            case 20:
                setItem((Venue) variable);
                return dataBindingTrue;
            case 31:
                setVisible((Boolean) variable);
                return dataBindingTrue;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void handleClick(int sourceId, View view) {
        // Reads the fields at click time, so the button acts on the venue that is current when
        // tapped. A null venue is passed on as it is; only a null listener skips the call.
        Venue venue = this.item;
        FavoriteListener flis = this.listener;
        boolean dataBindingTrue = ((flis != null) ? true : false);
        if (dataBindingTrue)
            flis.onVenueClick(getRoot().getContext(), venue);
    }

    @Override
    public void setListener(FavoriteListener flis) {
        // No mask in executeBindings tests bit 0x4, because the listener is read only in
        // handleClick. The bit still keeps hasPendingBindings true until the next pass.
        this.listener = flis;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setItem(Venue venue) {
        this.item = venue;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setItems(List items) {
        this.items = items;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void setVisible(Boolean visible) {
        // Null is accepted; safeUnbox turns it into false before it reaches the visibility helper.
        this.visible = visible;
        synchronized (this) {
            this.dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the flags in one locked step, so a bit set during the pass survives
        // for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Venue item = this.item;
        List items = this.items;
        Boolean visible = this.visible;
        List cellData1 = null;
        List<Link> cellData0 = null;
        String caption = null;
        String copyright = null;
        String title = null;
        // 0x11 is the item bit 0x1 plus the full-rebind bit 0x10. For example, after only setItem,
        // 0x1 & 0x11 = 0x1, so the venue views are refreshed.
        long dirtyFlags0 = dirtyFlags & 0x11L;
        if (dirtyFlags0 != 0) {
            // With a null venue all five values stay null; the image and rating binders below
            // receive the null venue itself.
            if (item != null) {
                cellData1 = item.getTags();
                cellData0 = item.getLinks();
                caption = item.getPhotoCredit();
                copyright = item.getTitle();
                title = item.getSubtitle();
            }
        }
        // 0x12 covers items plus full rebind, and 0x18 covers visible plus full rebind. For
        // example, setVisible alone gives 0x8: 0x8 & 0x18 refreshes the button, while 0x8 & 0x12 =
        // 0 leaves the footer and second list untouched.
        long dirtyFlags1 = dirtyFlags & 0x12L;
        boolean dataBinding = false;
        long dirtyFlags2 = dirtyFlags & 0x18L;
        if (dirtyFlags2 != 0)
            dataBinding = ViewDataBinding.safeUnbox(visible);
        // Bit 0x10 is only set by invalidateAll(): one-time setup of listener, texts and styles
        if ((dirtyFlags & 0x10L) != 0) {
            TextBindingUtils.setTextColor(this.headerText,
                    "text");
            TextBindingUtils.setLinkColor(this.headerText,
                    "text_link");
            TextBindingUtils.setLocalizedText(this.descriptionText, 51522);
            TextBindingUtils.setTextColor(this.descriptionText,
                    "list_cell_text");
            // The click listener is attached only inside the full-rebind block, so it is set once
            // per invalidateAll rather than on every pass.
            this.actionButton.setOnClickListener(this.layoutClickListener);
            ButtonBindings.setBackgroundColor(this.actionButton,
                    "button_background");
            TextBindingUtils.setLocalizedText(this.actionButton, 51540);
            TextBindingUtils.setTextColor(this.actionButton,
                    "button_text");
            TextBindingUtils.setTrailingIcon(this.actionButton, "detail_button_locate",
                    "button_text");
            ImageViewBindings.setOverlayColor(this.headerOverlay, "detail_header_overlay");
            TextBindingUtils.setTextColor(this.overlayText,
                    "overlay_text");
            TextBindingUtils.setTextColor(this.infoText,
                    "list_cell_text");
            TextBindingUtils.setTextColor(this.detailText,
                    "list_cell_text");
            TextBindingUtils.setLocalizedText(this.footerText, 51532);
            TextBindingUtils.setTextColor(this.footerText,
                    "list_cell_text");
        }
        if (dirtyFlags0 != 0) {
            ImageViewBindings.setDetailImage(this.headerImage, item);
            ListBindingUtils.setItems(this.firstList, cellData0);
            // The description text's visibility follows the venue's links, the same list the first
            // list shows.
            ViewTinter.setVisibleIfNotEmpty(this.descriptionText, cellData0);
            RatingBinder.bindRatingItemView(this.ratingItem, item);
            // The local names do not match the getters: overlayText gets the title, infoText the
            // photo credit and detailText the subtitle.
            TextAdapter.setText(this.overlayText, copyright);
            TextAdapter.setText(this.infoText, caption);
            TextAdapter.setText(this.detailText, title);
            RatingBinder.bindRatingView(this.ratingView, item);
            // The third list shows the venue's tags.
            ListBindingUtils.setItems(this.thirdList, cellData1);
        }
        if (dirtyFlags2 != 0)
            this.actionButton.setVisibility(ViewTinter.toVisibility(dataBinding));
        if (dirtyFlags1 != 0) {
            // The footer's visibility follows the separate items list, not the venue.
            ViewTinter.setVisibleIfNotEmpty(this.footerText, items);
            ListBindingUtils.setItems(this.secondList, items);
        }
    }

    private DetailFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class takes headerText from index 8, headerImage from 1, firstList from 12,
        // secondList from 10 and thirdList from 5; the remaining views are picked up below by
        // index.
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[8], (AppCompatImageView) bindings[1],
                (RecyclerView) bindings[12],
                (RecyclerView) bindings[10],
                (RecyclerView) bindings[5]
        );
        // mapBindings has already used the binding tags to find these views, so they are cleared.
        this.headerText.setTag(null);
        this.headerImage.setTag(null);
        this.firstList.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.descriptionText = (AppCompatTextView) bindings[11];
        this.descriptionText.setTag(null);
        this.ratingItem = (GORateItemView) bindings[13];
        this.ratingItem.setTag(null);
        this.actionButton = (AppCompatButton) bindings[14];
        this.actionButton.setTag(null);
        this.headerOverlay = (AppCompatImageView) bindings[2];
        this.headerOverlay.setTag(null);
        this.overlayText = (AppCompatTextView) bindings[3];
        this.overlayText.setTag(null);
        this.infoText = (AppCompatTextView) bindings[4];
        this.infoText.setTag(null);
        this.detailText = (AppCompatTextView) bindings[6];
        this.detailText.setTag(null);
        this.ratingView = (RatingView) bindings[7];
        this.ratingView.setTag(null);
        this.footerText = (AppCompatTextView) bindings[9];
        this.footerText.setTag(null);
        this.secondList.setTag(null);
        this.thirdList.setTag(null);
        setRootTag(root);
        // Created before invalidateAll, so the listener exists by the time the first full rebind
        // attaches it to the button.
        this.layoutClickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding watches no observable fields, so field changes never mark anything dirty.
        return false;
    }
}
