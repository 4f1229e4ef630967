package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

import net.pelvevik.androidcolocator.model2.Rating;
import net.pelvevik.androidcolocator.ratings.RatingManager;

/**
 * A list row: an optional header line above a coloured tag bar, an image, a title with two
 * subtitle lines, and accessory frames on the left and the right. The size option sets the row
 * and image height; an adaptative row is as tall as its text.
 */
public class ListItemSize extends LinearLayout {

    public enum SizeOption {
        Small(48, 40),
        Large(72, 64),
        Adaptative(0, 48);

        /** Row height in dp, 0 for the height of the content. */
        final int rowHeight;
        final int imageSize;

        SizeOption(int rowHeight, int imageSize) {
            this.rowHeight = rowHeight;
            this.imageSize = imageSize;
        }
    }

    private final TextView headerView;
    private final LinearLayout rowLayout;
    private final View tagBar;
    private final ImageView imageView;
    private final TextView titleView;
    protected final TextView subtitleView;
    protected final TextView subtitle2View;
    private final RatingView ratingView;
    protected final FrameLayout leftAccessoryLayout;
    protected final FrameLayout rightAccessoryLayout;
    private final float density;

    public ListItemSize(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        ThemeManager theme = ThemeManager.getInstance(context);

        headerView = new TextView(context);
        headerView.setTextColor(theme.getColor("list_cell_title"));
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tagBar = new View(context);
        tagBar.setVisibility(GONE);
        rowLayout.addView(tagBar, new LayoutParams(dp(4), LayoutParams.MATCH_PARENT));

        leftAccessoryLayout = new FrameLayout(context);
        rowLayout.addView(leftAccessoryLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams imageParams = new LayoutParams(0, 0);
        imageParams.setMargins(dp(8), dp(4), dp(8), dp(4));
        rowLayout.addView(imageView, imageParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(0, dp(4), dp(8), dp(4));
        rowLayout.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        titleView = addText(texts, 1);
        titleView.setTextColor(theme.getColor("list_cell_title"));
        subtitleView = addText(texts, 1);
        subtitleView.setTextColor(theme.getColor("list_cell_text"));
        subtitle2View = addText(texts, 1);
        subtitle2View.setTextColor(theme.getColor("list_cell_text"));
        ratingView = new RatingView(context);
        ratingView.setVisibility(GONE);
        texts.addView(ratingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightAccessoryLayout = new FrameLayout(context);
        rowLayout.addView(rightAccessoryLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        setSize(SizeOption.Small);
    }

    private TextView addText(ViewGroup parent, int lines) {
        TextView view = new TextView(getContext());
        view.setMaxLines(lines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Text colours follow the row's pressed state.
        view.setDuplicateParentStateEnabled(true);
        view.setVisibility(GONE);
        parent.addView(view);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    public void setSize(SizeOption size) {
        rowLayout.setMinimumHeight(dp(size.rowHeight));
        ViewGroup.LayoutParams rowParams = rowLayout.getLayoutParams();
        rowParams.height = size.rowHeight == 0 ? LayoutParams.WRAP_CONTENT : dp(size.rowHeight);
        rowLayout.setLayoutParams(rowParams);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = dp(size.imageSize);
        imageParams.height = dp(size.imageSize);
        imageView.setLayoutParams(imageParams);
    }

    /** An empty or null header hides the header line. */
    public void setHeader(String header) {
        headerView.setText(header);
        headerView.setVisibility(TextUtils.isEmpty(header) ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        setText(titleView, title);
    }

    public void setSubtitle(CharSequence subtitle) {
        setText(subtitleView, subtitle);
    }

    public void setSubtitle2(CharSequence subtitle2) {
        setText(subtitle2View, subtitle2);
    }

    protected static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitleColor(ColorStateList colors) {
        titleView.setTextColor(colors);
    }

    public void setSubtitleColor(ColorStateList colors) {
        subtitleView.setTextColor(colors);
    }

    public void setSubtitleLineCount(int lines) {
        subtitleView.setMaxLines(lines);
    }

    public void setTagBarEnabled(boolean enabled) {
        tagBar.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setTagBarColor(int color) {
        tagBar.setBackgroundColor(color);
    }

    /**
     * Shows the stored rating of the object; the stars stay hidden when it has none.
     */
    public void showRating(int type, int id) {
        Rating rating = RatingManager.getInstance(getContext()).getRating(type, id);
        if (rating != null) {
            ratingView.setRating(rating);
            ratingView.setVisibility(VISIBLE);
        } else {
            ratingView.setVisibility(GONE);
        }
    }

    public RatingView getRatingView() {
        return ratingView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void hideImage() {
        imageView.setVisibility(GONE);
    }
}
