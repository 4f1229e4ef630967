package net.pelvevik.androidcolocator.maps;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.widget.RatingView;

import net.pelvevik.androidcolocator.model2.Rating;
import net.pelvevik.androidcolocator.ratings.RatingManager;

/**
 * The card of the selected marker (and of a map search result): an image, the title, the
 * subtitle and the rating under it, and a view at the right such as the distance.
 */
public class MapFooterView extends LinearLayout {

    /** A venue photo fills the image frame; a tag icon is shown whole in it. */
    public enum ImageMode {
        Photo,
        Tag
    }

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final RatingView ratingView;
    private final FrameLayout rightAccessoryFrame;
    private View rightAccessoryView;
    private final float density;

    public MapFooterView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(72));
        // room for the footer's clickable icon at the right
        setPadding(dp(8), dp(8), dp(32), dp(8));
        ThemeManager theme = ThemeManager.getInstance(context);

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(dp(56), dp(56)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(8), 0, dp(8), 0);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        titleView = new TextView(context);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(theme.getColor("list_cell_title"));
        texts.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(theme.getColor("list_cell_text"));
        subtitleView.setVisibility(GONE);
        texts.addView(subtitleView);

        ratingView = new RatingView(context);
        ratingView.setVisibility(GONE);
        texts.addView(ratingView);

        rightAccessoryFrame = new FrameLayout(context);
        addView(rightAccessoryFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setImageMode(ImageMode.Photo);
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** An empty or null subtitle hides the line. */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitle() {
        return subtitleView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageMode(ImageMode mode) {
        if (mode == ImageMode.Tag) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(dp(8), dp(8), dp(8), dp(8));
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(0, 0, 0, 0);
        }
    }

    /** Puts the view at the right in place of the one there before. */
    public void setRightAccessoryView(View view) {
        if (view == rightAccessoryView) {
            return;
        }
        rightAccessoryFrame.removeAllViews();
        if (view != null) {
            rightAccessoryFrame.addView(view);
        }
        rightAccessoryView = view;
    }

    public View getRightAccessoryLayout() {
        return rightAccessoryView;
    }

    public RatingView getRatingView() {
        return ratingView;
    }

    /** Shows the rating of the object (type and id as the ratings know them), hidden if it has none. */
    public void showRating(int type, int id) {
        Rating rating = RatingManager.getInstance(getContext()).getRating(type, id);
        if (rating != null) {
            ratingView.setRating(rating);
            ratingView.setVisibility(VISIBLE);
        } else {
            ratingView.setVisibility(GONE);
        }
    }
}
