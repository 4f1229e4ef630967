/*
 * Builds rows for the map search list from SearchResultItem objects, each shown in a MapFooterView
 * with a title, an optional subtitle, an image, an optional rating and a distance accessory.
 * Recycled rows are found through the view's tag, which holds the row view itself. Every field is
 * reset on each bind, so nothing from a previous item carries over. getItemId returns 0 for every
 * row, so rows carry no stable ids.
 */
package com.allevan.android.goevent.modules.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

import java.util.List;

import net.pelvevik.androidcolocator.drawable.ThemedIconDrawable;
import net.pelvevik.androidcolocator.maps.MapFooterView;
import net.pelvevik.androidcolocator.search.SearchResultItem;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<SearchResultItem> items;
    private FragmentActivity activity;

    public SearchResultAdapter(Context context, List<SearchResultItem> items, FragmentActivity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView titleView;
        TextView subtitleView;
        ImageView imageView;
        LinearLayout rightAccessoryView;

        if (convertView != null) {
            // The tag is the row view itself, set when the row was created, so this cast gives
            // back the same MapFooterView.
            MapFooterView footerView = (MapFooterView) convertView.getTag();
            titleView = footerView.getTitleView();
            subtitleView = footerView.getSubtitle();
            imageView = footerView.getImageView();

            // A recycled row may not yet hold a LinearLayout accessory; a fresh one is inflated
            // then and attached further down.
            if (footerView.getRightAccessoryLayout() instanceof LinearLayout) {
                rightAccessoryView = (LinearLayout) footerView.getRightAccessoryLayout();
            } else {
                rightAccessoryView = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.map_right_footer_view, null);

            }
        } else {

            MapFooterView footerView = new MapFooterView(context);
            convertView = footerView;

            titleView = footerView.getTitleView();
            subtitleView = footerView.getSubtitle();
            imageView = footerView.getImageView();

            rightAccessoryView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.map_right_footer_view, null);

            footerView.setTag(convertView);
        }

        SearchResultItem item = (SearchResultItem) getItem(position);

        titleView.setText(item.getTitle());

        String subtitle = item.getSubtitle();
        // A null or empty subtitle hides the view so the title takes the space; a recycled row
        // that gets a subtitle is made visible again.
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        ((MapFooterView) convertView).setImageMode(MapFooterView.ImageMode.Photo);
        // Photo mode is set before this and switched to Tag only when the icon fallback is used,
        // so a recycled row never keeps the wrong mode.
        Drawable image = item.getImage(context);
        if (null == image) {
            // Without an image, fall back to the tag icon, then to the default venue image.
            Drawable tag = item.getIcon(context);
            if (null != tag) {
                ((MapFooterView) convertView).setImageMode(MapFooterView.ImageMode.Tag);
                image = tag;
            } else {
                GOImageManager imageManager = GOImageManager.getInstance(context);
                image = imageManager.getDrawableFromDisk("maps_footer_venue_default_image");
            }
        }
        imageView.setImageDrawable(image);

        boolean isRatingEnabled = ConfigManager2.getInstance(context).getBoolean("object_rating_enabled");
        // Ratings show only for visible type 0 items while object_rating_enabled is on; the item's
        // value is parsed as an integer and passed with 4 to showRating. A rated row keeps the
        // title to one line, and any other row hides the rating view and allows two lines.
        if (item.getType() == 0 && isRatingEnabled && item.isVisible()) {
            ((MapFooterView) convertView).showRating(4, Integer.valueOf(item.getValue()));
            titleView.setMaxLines(1);
        } else {
            titleView.setMaxLines(2);
            ((MapFooterView) convertView).getRatingView().setVisibility(View.GONE);
        }

        // The text colour and the icon are set again on each bind, from theme keys with pressed
        // and normal states, since the accessory may be newly inflated.
        TextView distanceTimeTextView = (TextView) rightAccessoryView.findViewById(R.id.map_footer_right_distance_time_text);
        distanceTimeTextView.setTextColor(ThemeManager.getInstance(context).
                getColorWithPressed("list_cell_text", "list_cell_text_pressed"));
        ((ImageView) rightAccessoryView.findViewById(R.id.map_footer_right_footer_view_image)).
                setImageDrawable(new ThemedIconDrawable(context, "map_footer_right_distance_icon",
                        "list_cell_text_pressed", "list_cell_text"));

        ((MapFooterView) convertView).setRightAccessoryView(rightAccessoryView);
        // Items without a position never show the accessory.
        if (item.getPosition() != null) {
            LocationTracker locationTracker = LocationTracker.getInstance(context);
            String distanceString = locationTracker.describeDistanceFromLast(item.getPosition(), activity);

            // An empty distance string hides the whole accessory, the same as an item with no
            // position. A non-empty distance makes it visible again, so a recycled row shows it.
            if (distanceString.length() != 0) {
                distanceTimeTextView.setText(distanceString);
                rightAccessoryView.setVisibility(View.VISIBLE);
            } else {
                rightAccessoryView.setVisibility(View.GONE);
            }
        } else {
            rightAccessoryView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
