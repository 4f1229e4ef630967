/*
 * Turns an inflated layout's root view, or views, into the data-binding object for that layout. A
 * static table, filled once when the class loads, maps each known layout resource id to a local
 * index from 1 to 46. Both getDataBinder overloads look up that index, check that the root view's
 * tag names the same layout with a "_0" suffix, and construct the matching binding; ids missing
 * from the table give null rather than an error. getLayoutId and convertBrIdToString work the
 * other way, using reflection over the R.layout and BR constants to map tag strings and BR ids
 * back to ids and names.
 */
package com.allevan.android.goevent;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.BR;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.binding.ListItemBinding;
import net.pelvevik.androidcolocator.binding.OrderCounterBinding;
import net.pelvevik.androidcolocator.binding.DetailBindingImpl;
import net.pelvevik.androidcolocator.binding.OrderingLandingBindingImpl;
import net.pelvevik.androidcolocator.binding.SingleTextBindingImpl;
import net.pelvevik.androidcolocator.binding.ChoiceViewBinding;
import net.pelvevik.androidcolocator.binding.OnboardingContentBindingImpl;
import net.pelvevik.androidcolocator.binding.DeezerPopupBinding;
import net.pelvevik.androidcolocator.binding.OrderStatusBinding;
import net.pelvevik.androidcolocator.binding.CheckoutTipBindingImpl;
import net.pelvevik.androidcolocator.binding.OrderPlacedBinding;
import net.pelvevik.androidcolocator.binding.OrderCartItemCellBinding;
import net.pelvevik.androidcolocator.binding.OrderDetailLayoutBinding;
import net.pelvevik.androidcolocator.binding.OrderFooterLayoutBinding;
import net.pelvevik.androidcolocator.binding.OrderHistoryCellBinding;
import net.pelvevik.androidcolocator.binding.CartItemBinding;
import net.pelvevik.androidcolocator.binding.OrderHistoryBindingImpl;
import net.pelvevik.androidcolocator.binding.VendorItemDetailBindingImpl;
import net.pelvevik.androidcolocator.binding.ItemListBindingImpl;
import net.pelvevik.androidcolocator.binding.OrderEmptyBinding;
import net.pelvevik.androidcolocator.binding.VendorCellBinding;
import net.pelvevik.androidcolocator.binding.GroupListBinding;
import net.pelvevik.androidcolocator.binding.ShimmerListBinding;
import net.pelvevik.androidcolocator.binding.QrDisplayLayoutBinding;
import net.pelvevik.androidcolocator.binding.ReceiptLayoutBinding;
import net.pelvevik.androidcolocator.binding.ShowclixAccountLayoutBinding;
import net.pelvevik.androidcolocator.binding.TicketsViewpagerBinding;
import net.pelvevik.androidcolocator.binding.DetailFragmentBinding;
import net.pelvevik.androidcolocator.binding.DetailItemBinding;
import net.pelvevik.androidcolocator.binding.CheckBoxBindingImpl;
import net.pelvevik.androidcolocator.binding.DetailFriendItemBinding;
import net.pelvevik.androidcolocator.binding.ListCellBinding;
import net.pelvevik.androidcolocator.binding.ListCellBindingImpl;
import net.pelvevik.androidcolocator.binding.AlbumCellBindingImpl;
import net.pelvevik.androidcolocator.binding.RatingBindingImpl;
import net.pelvevik.androidcolocator.binding.VenueItemBinding;
import net.pelvevik.androidcolocator.binding.ListCellTextBinding;
import net.pelvevik.androidcolocator.binding.ListCellBinding2;
import net.pelvevik.androidcolocator.binding.DetailHeaderBinding;
import net.pelvevik.androidcolocator.binding.PdfViewerBinding;
import net.pelvevik.androidcolocator.binding.FreeTicketBinding;
import net.pelvevik.androidcolocator.binding.GoListviewCellSubtitleBinding;
import net.pelvevik.androidcolocator.binding.MusicquizGameBinding;
import net.pelvevik.androidcolocator.binding.OnboardingBinding;
import net.pelvevik.androidcolocator.binding.OnboardingBindingImpl;

/**
 * Local indexes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means "not
 * one of this mapper's layouts" in every lookup below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the local index used by the switch below.
    private static final SparseIntArray layoutIds = new SparseIntArray(46);

    /**
     * Lists the one mapper this one depends on, the base-adapters mapper from androidx data
     * binding. A new list and a new mapper instance are created on every call.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single element added next.
        ArrayList<DataBinderMapper> result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Single-root variant. The table lookup comes before the tag check, so an unknown id returns
     * null even when the view has no tag; only a known id requires a tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: R.layout.checkbox maps to 2, and any id not put in the static block maps to 0.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A known layout whose root carries no tag cannot be matched to a binding, so this
            // fails with an exception instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag, "layout/" plus the layout name plus "_0", and
            // throws IllegalArgumentException quoting the received tag otherwise. Every path
            // returns or throws, so no case falls through into the next one.
            switch (localizedLayoutId) {
                case 1:
                    // Trace: with index 1, a view tagged "layout/artist_details_view_0" yields a
                    // DetailItemBinding. A view tagged "layout/checkbox_0" throws here, even
                    // though that tag is valid for index 2.
                    if ("layout/artist_details_view_0".equals(tag)) {
                        return new DetailItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for artist_details_view is invalid. Received: " + tag);
                case 2:
                    if ("layout/checkbox_0".equals(tag)) {
                        return new CheckBoxBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for checkbox is invalid. Received: " + tag);
                case 3:
                    if ("layout/choice_view_0".equals(tag)) {
                        return new ChoiceViewBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for choice_view is invalid. Received: " + tag);
                case 4:
                    if ("layout/deezer_popup_0".equals(tag)) {
                        return new DeezerPopupBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for deezer_popup is invalid. Received: " + tag);
                case 5:
                    if ("layout/detail_friend_item_0".equals(tag)) {
                        return new DetailFriendItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for detail_friend_item is invalid. Received: " + tag);
                case 6:
                    if ("layout/details_artist_events_item_0".equals(tag)) {
                        // ListItemBinding serves two layouts, this one at index 6 and the one at
                        // index 14. Each index keeps its own tag check.
                        return new ListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_artist_events_item is invalid. Received: " + tag);
                case 7:
                    if ("layout/details_event_speakers_item_0".equals(tag)) {
                        // ListCellBinding here and ListCellBindingImpl at index 8 are separate
                        // classes, so the two cases must not be swapped when editing.
                        return new ListCellBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_event_speakers_item is invalid. Received: " + tag);
                case 8:
                    if ("layout/details_link_item_0".equals(tag)) {
                        return new ListCellBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_link_item is invalid. Received: " + tag);
                case 9:
                    if ("layout/details_link_item_view_0".equals(tag)) {
                        return new AlbumCellBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_link_item_view is invalid. Received: " + tag);
                case 10:
                    if ("layout/details_rate_list_item_0".equals(tag)) {
                        return new RatingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_rate_list_item is invalid. Received: " + tag);
                case 11:
                    if ("layout/details_show_item_0".equals(tag)) {
                        return new VenueItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_show_item is invalid. Received: " + tag);
                case 12:
                    if ("layout/details_show_tag_0".equals(tag)) {
                        return new ListCellTextBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_show_tag is invalid. Received: " + tag);
                case 13:
                    if ("layout/details_tag_item_0".equals(tag)) {
                        return new ListCellBinding2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_tag_item is invalid. Received: " + tag);
                case 14:
                    if ("layout/details_venue_show_item_0".equals(tag)) {
                        // The same binding class as index 6, reached from a different layout id
                        // and tag.
                        return new ListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for details_venue_show_item is invalid. Received: " + tag);
                case 15:
                    if ("layout/event_details_view_0".equals(tag)) {
                        return new DetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for event_details_view is invalid. Received: " + tag);
                case 16:
                    if ("layout/fragment_pdf_viewer_0".equals(tag)) {
                        return new PdfViewerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pdf_viewer is invalid. Received: " + tag);
                case 17:
                    if ("layout/free_ticket_0".equals(tag)) {
                        return new FreeTicketBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for free_ticket is invalid. Received: " + tag);
                case 18:
                    if ("layout/go_listview_cell_subtitle_0".equals(tag)) {
                        return new GoListviewCellSubtitleBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for go_listview_cell_subtitle is invalid. Received: " + tag);
                case 19:
                    if ("layout/musicquiz_game_0".equals(tag)) {
                        return new MusicquizGameBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for musicquiz_game is invalid. Received: " + tag);
                case 20:
                    if ("layout/onboarding_0".equals(tag)) {
                        return new OnboardingBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for onboarding is invalid. Received: " + tag);
                case 21:
                    if ("layout/onboarding_dialog_page_0".equals(tag)) {
                        return new OnboardingContentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for onboarding_dialog_page is invalid. Received: " + tag);
                case 22:
                    if ("layout/onboarding_page_0".equals(tag)) {
                        // OnboardingBindingImpl here and OnboardingBinding at index 20 are
                        // distinct classes bound to different layouts.
                        return new OnboardingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for onboarding_page is invalid. Received: " + tag);
                case 23:
                    if ("layout/ordering_cart_layout_0".equals(tag)) {
                        return new CheckoutTipBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_cart_layout is invalid. Received: " + tag);
                case 24:
                    if ("layout/ordering_confirmation_failure_view_0".equals(tag)) {
                        return new OrderStatusBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_confirmation_failure_view is invalid. Received: " + tag);
                case 25:
                    if ("layout/ordering_confirmation_success_view_0".equals(tag)) {
                        return new OrderPlacedBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_confirmation_success_view is invalid. Received: " + tag);
                case 26:
                    if ("layout/ordering_item_cell_0".equals(tag)) {
                        return new DetailHeaderBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_item_cell is invalid. Received: " + tag);
                case 27:
                    if ("layout/ordering_item_detail_view_0".equals(tag)) {
                        return new OrderCounterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_item_detail_view is invalid. Received: " + tag);
                case 28:
                    if ("layout/ordering_landing_view_0".equals(tag)) {
                        return new OrderingLandingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_landing_view is invalid. Received: " + tag);
                case 29:
                    if ("layout/ordering_order_cart_item_cell_0".equals(tag)) {
                        return new OrderCartItemCellBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_cart_item_cell is invalid. Received: " + tag);
                case 30:
                    if ("layout/ordering_order_detail_layout_0".equals(tag)) {
                        return new OrderDetailLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_detail_layout is invalid. Received: " + tag);
                case 31:
                    if ("layout/ordering_order_footer_layout_0".equals(tag)) {
                        return new OrderFooterLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_footer_layout is invalid. Received: " + tag);
                case 32:
                    if ("layout/ordering_order_history_cell_0".equals(tag)) {
                        return new OrderHistoryCellBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_history_cell is invalid. Received: " + tag);
                case 33:
                    if ("layout/ordering_order_history_detail_item_cell_0".equals(tag)) {
                        return new CartItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_history_detail_item_cell is invalid. Received: " + tag);
                case 34:
                    if ("layout/ordering_order_history_layout_0".equals(tag)) {
                        return new OrderHistoryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_history_layout is invalid. Received: " + tag);
                case 35:
                    if ("layout/ordering_order_item_0".equals(tag)) {
                        return new VendorItemDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_item is invalid. Received: " + tag);
                case 36:
                    if ("layout/ordering_order_items_view_0".equals(tag)) {
                        return new ItemListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_items_view is invalid. Received: " + tag);
                case 37:
                    if ("layout/ordering_order_view_0".equals(tag)) {
                        return new OrderEmptyBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_order_view is invalid. Received: " + tag);
                case 38:
                    if ("layout/ordering_vendor_cell_0".equals(tag)) {
                        return new VendorCellBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_vendor_cell is invalid. Received: " + tag);
                case 39:
                    if ("layout/ordering_vendor_items_view_0".equals(tag)) {
                        return new GroupListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_vendor_items_view is invalid. Received: " + tag);
                case 40:
                    if ("layout/ordering_vendor_view_0".equals(tag)) {
                        return new ShimmerListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ordering_vendor_view is invalid. Received: " + tag);
                case 41:
                    if ("layout/progressbar_0".equals(tag)) {
                        return new SingleTextBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for progressbar is invalid. Received: " + tag);
                case 42:
                    if ("layout/qr_display_layout_0".equals(tag)) {
                        return new QrDisplayLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for qr_display_layout is invalid. Received: " + tag);
                case 43:
                    if ("layout/receipt_layout_0".equals(tag)) {
                        return new ReceiptLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for receipt_layout is invalid. Received: " + tag);
                case 44:
                    if ("layout/showclix_account_layout_0".equals(tag)) {
                        // This binding's constructor takes a View array, so the single root is
                        // wrapped in a one-element array. The multi-root overload builds the same
                        // class from the array it receives.
                        View[] views = new View[1];
                        views[0] = view;
                        return new ShowclixAccountLayoutBinding(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for showclix_account_layout is invalid. Received: " + tag);
                case 45:
                    if ("layout/tickets_viewpager_0".equals(tag)) {
                        return new TicketsViewpagerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for tickets_viewpager is invalid. Received: " + tag);
                case 46:
                    if ("layout/venue_details_view_0".equals(tag)) {
                        return new DetailFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for venue_details_view is invalid. Received: " + tag);
            }
        }
        // Reached only for ids missing from the table. A known id always returns a binding or
        // throws, because the switch covers every index from 1 to 46.
        return null;
    }

    /**
     * Multi-root variant. Only index 44 is built here; every other known id returns null, as do
     * unknown ids.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array has no first view to read a tag from, so null is returned before
        // the table is consulted.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root's tag is checked; the remaining views are passed to the binding
            // as they are.
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Index 44 is the one layout that both overloads can build, so both entry points
            // produce the same binding class for it.
            if (localizedLayoutId == 44) {
                if ("layout/showclix_account_layout_0".equals(tag)) {
                    return new ShowclixAccountLayoutBinding(bindingComponent, views);
                }
                throw new IllegalArgumentException("The tag for showclix_account_layout is invalid. Received: " + tag);
            }
        }
        // Unknown ids and known ids other than 44 end here.
        return null;
    }

    /**
     * The layout id for a root tag "layout/<name>_0" of one of this mapper's layouts, else 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // The tag must look like a root tag, beginning with "layout/" and ending with "_0".
        // Anything else, including null, gives 0 without touching reflection.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        try {
            // The 7-character prefix and the 2-character suffix are cut off to get the field name.
            // For example, "layout/checkbox_0" (17 characters) gives substring(7, 15) =
            // "checkbox", and that static int field of R.layout is read with a null receiver.
            int id = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
            // A field that exists in R.layout but is not in the table still yields 0, so this only
            // reports layouts this mapper can bind.
            return layoutIds.get(id) > 0 ? id : 0;
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field maps to 0, like any other unknown tag.
            return 0;
        }
    }

    /**
     * The name of a BR id, read from the BR constants; an unknown id gives null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Scans all of BR's public fields on every call and compares each field's int value with
        // the id. The first match wins, and getFields returns fields in no guaranteed order, so
        // two constants with the same value could resolve to either name.
        for (java.lang.reflect.Field field : BR.class.getFields()) {
            try {
                // The null receiver works because BR's constants are static.
                if (field.getInt(null) == localId) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // An access failure ends the whole search with null instead of moving on to the
                // next field.
                return null;
            }
        }
        // No public field of BR holds this id.
        return null;
    }

    static {
        // Runs once, at class initialisation. layoutIds is declared above this block, so its
        // initializer has already run; with the order reversed, these put calls would hit a null
        // field. The values 1 to 46 must match the case labels in getDataBinder, and the 46
        // entries match the capacity given to the array.
        layoutIds.put(R.layout.artist_details_view, 1);
        layoutIds.put(R.layout.checkbox, 2);
        layoutIds.put(R.layout.choice_view, 3);
        layoutIds.put(R.layout.deezer_popup, 4);
        layoutIds.put(R.layout.detail_friend_item, 5);
        // Index 6 and index 14 below map to the same binding class, but they stay separate entries
        // because their tags differ.
        layoutIds.put(R.layout.details_artist_events_item, 6);
        layoutIds.put(R.layout.details_event_speakers_item, 7);
        layoutIds.put(R.layout.details_link_item, 8);
        layoutIds.put(R.layout.details_link_item_view, 9);
        layoutIds.put(R.layout.details_rate_list_item, 10);
        layoutIds.put(R.layout.details_show_item, 11);
        layoutIds.put(R.layout.details_show_tag, 12);
        layoutIds.put(R.layout.details_tag_item, 13);
        layoutIds.put(R.layout.details_venue_show_item, 14);
        layoutIds.put(R.layout.event_details_view, 15);
        layoutIds.put(R.layout.fragment_pdf_viewer, 16);
        layoutIds.put(R.layout.free_ticket, 17);
        layoutIds.put(R.layout.go_listview_cell_subtitle, 18);
        layoutIds.put(R.layout.musicquiz_game, 19);
        layoutIds.put(R.layout.onboarding, 20);
        layoutIds.put(R.layout.onboarding_dialog_page, 21);
        layoutIds.put(R.layout.onboarding_page, 22);
        // Indexes 23 to 40 cover a contiguous run of layouts. Inserting a layout in the middle
        // would shift the indexes that both getDataBinder overloads depend on, so new layouts are
        // safest added with a fresh index.
        layoutIds.put(R.layout.ordering_cart_layout, 23);
        layoutIds.put(R.layout.ordering_confirmation_failure_view, 24);
        layoutIds.put(R.layout.ordering_confirmation_success_view, 25);
        layoutIds.put(R.layout.ordering_item_cell, 26);
        layoutIds.put(R.layout.ordering_item_detail_view, 27);
        layoutIds.put(R.layout.ordering_landing_view, 28);
        layoutIds.put(R.layout.ordering_order_cart_item_cell, 29);
        layoutIds.put(R.layout.ordering_order_detail_layout, 30);
        layoutIds.put(R.layout.ordering_order_footer_layout, 31);
        layoutIds.put(R.layout.ordering_order_history_cell, 32);
        layoutIds.put(R.layout.ordering_order_history_detail_item_cell, 33);
        layoutIds.put(R.layout.ordering_order_history_layout, 34);
        layoutIds.put(R.layout.ordering_order_item, 35);
        layoutIds.put(R.layout.ordering_order_items_view, 36);
        layoutIds.put(R.layout.ordering_order_view, 37);
        layoutIds.put(R.layout.ordering_vendor_cell, 38);
        layoutIds.put(R.layout.ordering_vendor_items_view, 39);
        layoutIds.put(R.layout.ordering_vendor_view, 40);
        layoutIds.put(R.layout.progressbar, 41);
        layoutIds.put(R.layout.qr_display_layout, 42);
        layoutIds.put(R.layout.receipt_layout, 43);
        // Index 44 is also tested by number in the multi-root overload, so renumbering it means
        // changing that check as well.
        layoutIds.put(R.layout.showclix_account_layout, 44);
        layoutIds.put(R.layout.tickets_viewpager, 45);
        // The last index, 46, matches the final case of the switch.
        layoutIds.put(R.layout.venue_details_view, 46);
    }
}
