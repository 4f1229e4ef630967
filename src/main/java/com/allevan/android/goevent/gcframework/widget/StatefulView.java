package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

/**
 * Stands in for a screen's content while it has none to show: STATE_CONTENT shows nothing (the
 * content is there), STATE_EMPTY the empty message, STATE_ERROR the error message, STATE_LOADING
 * a spinner with the loading text. Images are drawable names; a null name shows no image.
 */
public class StatefulView extends FrameLayout {

    public static final int STATE_CONTENT = 666;
    public static final int STATE_EMPTY = 667;
    public static final int STATE_ERROR = 668;
    public static final int STATE_LOADING = 669;

    /** A spinner above a line of text. */
    public static class ProgressLabel extends LinearLayout {
        private final TextView textView;

        ProgressLabel(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            addView(new ProgressBar(context));
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            addView(textView);
        }

        public TextView getTextView() {
            return textView;
        }
    }

    /** An image above a title and a subtitle, used for both the empty and the error message. */
    public static class EmptyErrorView extends LinearLayout {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView subtitleView;

        EmptyErrorView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            imageView = new ImageView(context);
            addView(imageView);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(ThemeManager.getInstance(context).getColor("text"));
            addView(titleView);
            subtitleView = new TextView(context);
            subtitleView.setGravity(Gravity.CENTER);
            subtitleView.setTextColor(ThemeManager.getInstance(context).getColor("text_hint"));
            // Lets a subtitle with a clickable span take the tap.
            subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
            addView(subtitleView);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }
    }

    private final ProgressLabel progressLabel;
    private final EmptyErrorView emptyErrorView;
    private int state = STATE_CONTENT;
    private CharSequence loadingText;
    private CharSequence emptyTitle;
    private CharSequence emptySubtitle;
    private String emptyImageResource;
    private CharSequence errorTitle;
    private CharSequence errorSubtitle;
    private String errorImageResource;

    public StatefulView(Context context) {
        this(context, null);
    }

    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressLabel = new ProgressLabel(context);
        addView(progressLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyErrorView = new EmptyErrorView(context);
        addView(emptyErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        update();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        update();
    }

    public ProgressLabel getProgressLabel() {
        return progressLabel;
    }

    public EmptyErrorView getEmptyErrorView() {
        return emptyErrorView;
    }

    public CharSequence getLoadingText() {
        return loadingText;
    }

    public void setLoadingText(CharSequence loadingText) {
        this.loadingText = loadingText;
        update();
    }

    public CharSequence getEmptyTitle() {
        return emptyTitle;
    }

    public void setEmptyTitle(CharSequence emptyTitle) {
        this.emptyTitle = emptyTitle;
        update();
    }

    public CharSequence getEmptySubtitle() {
        return emptySubtitle;
    }

    public void setEmptySubtitle(CharSequence emptySubtitle) {
        this.emptySubtitle = emptySubtitle;
        update();
    }

    public String getEmptyImageResource() {
        return emptyImageResource;
    }

    public void setEmptyImageResource(String emptyImageResource) {
        this.emptyImageResource = emptyImageResource;
        update();
    }

    public CharSequence getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(CharSequence errorTitle) {
        this.errorTitle = errorTitle;
        update();
    }

    public CharSequence getErrorSubtitle() {
        return errorSubtitle;
    }

    public void setErrorSubtitle(CharSequence errorSubtitle) {
        this.errorSubtitle = errorSubtitle;
        update();
    }

    public String getErrorImageResource() {
        return errorImageResource;
    }

    public void setErrorImageResource(String errorImageResource) {
        this.errorImageResource = errorImageResource;
        update();
    }

    /** One image for both the empty and the error message. */
    public void setImageResources(String imageResource) {
        this.emptyImageResource = imageResource;
        this.errorImageResource = imageResource;
        update();
    }

    private void update() {
        progressLabel.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        progressLabel.getTextView().setText(loadingText);
        boolean empty = state == STATE_EMPTY;
        emptyErrorView.setVisibility(empty || state == STATE_ERROR ? VISIBLE : GONE);
        setText(emptyErrorView.getTitleView(), empty ? emptyTitle : errorTitle);
        setText(emptyErrorView.getSubtitleView(), empty ? emptySubtitle : errorSubtitle);
        String image = empty ? emptyImageResource : errorImageResource;
        int id = image == null ? 0 : getResources().getIdentifier(image, "drawable", getContext().getPackageName());
        if (id == 0) {
            emptyErrorView.imageView.setImageDrawable(null);
            emptyErrorView.imageView.setVisibility(GONE);
        } else {
            emptyErrorView.imageView.setImageResource(id);
            emptyErrorView.imageView.setVisibility(VISIBLE);
        }
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
