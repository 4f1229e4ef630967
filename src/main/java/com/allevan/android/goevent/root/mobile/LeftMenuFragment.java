/*
 * Builds the left navigation menu from themed images loaded by GOImageManager. onCreateView calls
 * setupHeader, which places the sponsor button and the header and footer images, pads them so they
 * do not overlap, and stores menuWidth from the features background. It then calls
 * buildFeatureRows, which reads menuWidth to wrap feature buttons into rows, so the two calls must
 * stay in that order. A feature tap sends the button's URL and index to the FeatureListener. A
 * sponsor tap is tracked and then opens the configured link. The WidthListener receives the width
 * of the menu background bitmap.
 */
package com.allevan.android.goevent.root.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.widget.BitmapBackgroundDrawable;
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager;
import com.allevan.android.summerfest.R;

import java.util.Locale;
import net.pelvevik.androidcolocator.common.AppHelper;
import net.pelvevik.androidcolocator.common.InternalLinkRouter;
import net.pelvevik.androidcolocator.common.UrlIntentFactory;
import net.pelvevik.androidcolocator.drawable.ThemedIconDrawable;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;

public class LeftMenuFragment extends GOBaseFragment {
    // Types
    /////////

    private enum ButtonState {
        /**
         * Outcome of applyButtonImage: Found means a themed image was set, Disabled means only the
         * "_disabled" image exists, and NotFound means neither exists.
         */
        Found, Disabled, NotFound;
    }


    /**
     * Called from onCreateView with the pixel width of the "leftmenu_background" bitmap, so it
     * must be registered before the view is created.
     */
    public interface WidthListener {
        void onLeftMenuWidthComputed(int width);
    }

    /**
     * Receives the URL stored in the tapped button's tag and the index captured when that button
     * was built.
     */
    public interface FeatureListener {
        void onLeftMenuFeatureSelected(String url, int index);
    }


    // Attributes
    /////////
    private FeatureListener featureListener;
    /**
     * Checked for null in onCreateView, so it may be left unset.
     */
    private WidthListener widthListener;
    /**
     * Set near the end of setupHeader and read as the starting width of each row in
     * buildFeatureRows.
     */
    private int menuWidth;

    //
    // Click Listener

    private View.OnClickListener sponsorClickListener = v -> onSponsorClicked(v);

    // Overriden Methods
    /////////
    @Override
    public boolean isFastBackgroundDrawingRequested() {
        return false;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contents = inflater.inflate(R.layout.left_menu, container, false);

        // Must run first because it sets menuWidth, which buildFeatureRows uses to wrap rows.
        setupHeader(contents);
        buildFeatureRows(inflater, contents.findViewById(R.id.left_menu_content));

        // The bitmap may be null, so the listener below is only told a width when both the bitmap
        // and the listener exist.
        Bitmap background = GOImageManager.getInstance(getActivity()).loadBitmap("leftmenu_background");
        ViewUtils.setBackground(contents, new BitmapBackgroundDrawable(background));

        if(widthListener != null && background != null)
            widthListener.onLeftMenuWidthComputed(background.getWidth());

        return contents;
    }

    // Actions
    /////////
    void setFeatureListener(FeatureListener listener) {
        // Must be set before any feature button is tapped, because onFeatureClicked calls it
        // without a null check.
        this.featureListener = listener;
    }

    void setWidthListener(WidthListener listener) {
        this.widthListener = listener;
    }

    void activate() {
        // Forwards to the base fragment's active hook.
        onFragmentActive();
    }

    void deactivate() {
        // Forwards to the base fragment's inactive hook.
        onFragmentInactive();
    }

    // Event routing
    /////////
    private void onFeatureClicked(int index, View view) {
        // The URL comes from the tag that buildFeatureRows set only on buttons that have a URL.
        featureListener.onLeftMenuFeatureSelected((String) view.getTag(), index);
    }

    private void onSponsorClicked(View view) {
        openSponsorLink();
    }

    // Internal Utils
    /////////
    private ButtonState applyButtonImage(ImageView view, String baseName) {
        // Tries the themed icon first. Any other outcome leaves the view disabled and not
        // clickable, whether or not a fallback image is found.
        ThemedIconDrawable drawable = GOImageManager.getInstance(getContext()).createLeftMenuImage(baseName);
        if(drawable != null) {
            view.setImageDrawable(drawable);
            return ButtonState.Found;
        }

        view.setClickable(false);
        view.setEnabled(false);

        // The fallback is looked up under the same base name with "_disabled" appended.
        Drawable disabledDrawable = GOImageManager.getInstance(getContext()).getDrawable(baseName + "_disabled");
        if(disabledDrawable != null) {
            view.setImageDrawable(disabledDrawable);
            return ButtonState.Disabled;
        }

        return ButtonState.NotFound;
    }

    private void openSponsorLink() {
        // The tap is tracked only when a context exists, but the link is still attempted.
        if(getContext() != null)
            GOAnalyticsManager.Companion.from(getContext()).track(ViewMetric.LeftMenu.sponsorClicked());

        // Reads the same config entry that setupHeader checks when it decides whether the sponsor
        // is clickable.
        String url = ConfigManager.getInstance(getContext()).getString(100401);

        try {
            if (url.startsWith("internal://")) {
                if(InternalLinkRouter.hasInternalTarget(getContext(), url))
                    getActivity().startActivity(InternalLinkRouter.resolveInternalLink(getContext(), url));
            } else
                getActivity().startActivity(UrlIntentFactory.createUrlIntent(getContext(), url));

        } catch(Exception ignored) {}
    }

    private void setupHeader(View contents) {
        String locale = GOLocaleManager.GOLocaleManagerCompanion.obtain(getActivity()).getLanguageName();
        // Used negated as a top margin, which pulls the header images upward by this many pixels.
        int ios7Margin = getActivity().getResources().getDimensionPixelSize(R.dimen.ios7_negative_margin);
        int bottomOffset = 0;

        // Sponsor Logo Button

        ImageView sponsor = (ImageView) contents.findViewById(R.id.sponsor);
        // The image name ends with the language name, so each language can have its own sponsor
        // artwork.
        applyButtonImage(sponsor, String.format("leftmenu_sponsor_button_%s", locale));
        sponsor.setContentDescription(ConfigManager.getInstance(getContext()).getString(100402));
        // A drawable is present when applyButtonImage returned Found or Disabled, and only then
        // does the sponsor take up space.
        if(sponsor.getDrawable() != null) {
            // This height later pushes the scroll area and both fixed footer images up, so they
            // sit above the sponsor button.
            bottomOffset = sponsor.getDrawable().getMinimumHeight();

            String sponsorUrl = ConfigManager.getInstance(getActivity()).getString(100401);
            // Only an empty URL makes the sponsor non-clickable; otherwise the click listener is
            // attached.
            if (sponsorUrl != null && sponsorUrl.isEmpty()) {
                sponsor.setClickable(false);
            } else {
                sponsor.setOnClickListener(sponsorClickListener);
            }

            // Offset the items above the bottom bar to avoid overlapping

            FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams) contents.findViewById(R.id.scroll).getLayoutParams();
            // The scroll area keeps its current margins and grows its bottom margin by the sponsor
            // height. For example, a 120 px sponsor adds 120 px.
            scrollParams.setMargins(scrollParams.leftMargin, scrollParams.topMargin, scrollParams.rightMargin, scrollParams.bottomMargin + bottomOffset);
        }

        // Header Background

        ImageView fixedHeaderBackground = loadImageView("leftmenu_header_background", R.id.header_fixed_background, contents, true);
        // Both fixed header images are clickable, so loadImageView gives them an empty listener
        // and they absorb taps.
        final ImageView headerFixed = loadImageView(String.format("leftmenu_header_fixed_%s", locale),    R.id.header_fixed_foreground,   contents, true);
        if(fixedHeaderBackground != null) {
            FrameLayout.LayoutParams fixedHeaderParams = (FrameLayout.LayoutParams) fixedHeaderBackground.getLayoutParams();
            // Applied only when the image exists, because loadImageView returns null for a missing
            // drawable.
            fixedHeaderParams.topMargin = -ios7Margin;
        }
        if(headerFixed != null) {
            FrameLayout.LayoutParams headerFixedParams = (FrameLayout.LayoutParams) headerFixed.getLayoutParams();
            headerFixedParams.topMargin = -ios7Margin;
        }

        int scrollableHeaderTopOffset = 0;
        // The scrolling content starts below the fixed header, less the negative margin. A 200 px
        // header with a 20 px margin gives 180.
        if(headerFixed != null && headerFixed.getDrawable() != null)
            scrollableHeaderTopOffset = headerFixed.getDrawable().getMinimumHeight() - ios7Margin;

        final ImageView scrollableHeader = loadImageView(String.format("leftmenu_header_scrollable_%s", locale), R.id.header_scrollable, contents, false);
        final ImageView scrollableFooter = loadImageView(String.format("leftmenu_footer_scrollable_%s", locale), R.id.footer_scrollable, contents, false);

        // Footer Background

        ImageView fixedFooterBackground = loadImageView("leftmenu_footer_background", R.id.footer_fixed_background, contents, false);
        final ImageView footerFixed = loadImageView(String.format("leftmenu_footer_fixed_%s", locale),    R.id.footer_fixed_foreground,   contents, false);
        // This becomes 0 when there is no fixed footer image, so no bottom room is reserved.
        int actualFooterHeight = footerFixed != null && footerFixed.getDrawable() != null ? footerFixed.getDrawable().getMinimumHeight() : 0;
        View featuresLayout = contents.findViewById(R.id.features_layout);
        // Leave room below for the fixed footer, on the scrollable footer if present, else on the features layout
        if(scrollableFooter != null) {
            scrollableFooter.setPadding(0, 0, 0, actualFooterHeight);
        } else {
            featuresLayout.setPadding(0, featuresLayout.getPaddingTop(), 0, actualFooterHeight);
        }
        // Leave room above for the fixed header, on the scrollable header if present, else on the features layout
        if(scrollableHeader != null) {
            // A positive offset pads the scrollable header down below the fixed header.
            if (scrollableHeaderTopOffset > 0) {
                scrollableHeader.setPadding(0, scrollableHeaderTopOffset, 0, 0);
            }
            else if (headerFixed == null) {
                LinearLayout.LayoutParams headerScrollableParams = (LinearLayout.LayoutParams) scrollableHeader.getLayoutParams();
                headerScrollableParams.topMargin = -ios7Margin;
            }
        } else {
            // Only the top padding changes here, so the bottom padding set above for the footer is
            // kept.
            featuresLayout.setPadding(0, scrollableHeaderTopOffset, 0, featuresLayout.getPaddingBottom());
        }
        // Keep the footer elements above the sponsor button
        if(footerFixed != null)
            footerFixed.setPadding(0, 0, 0, bottomOffset);
        if(fixedFooterBackground != null)
            fixedFooterBackground.setPadding(0, 0, 0, bottomOffset);

        Bitmap bg = loadBackgroundBitmap("leftmenu_features_background", R.id.left_menu_content, contents);
        // Wrapping the bitmap with the fragment's Resources scales its size to the screen density.
        // The scaled width then becomes menuWidth, the row width used in buildFeatureRows.
        BitmapDrawable width = new BitmapDrawable(getResources(), bg);
        menuWidth = width.getMinimumWidth();

    }

    private void buildFeatureRows(LayoutInflater inflater, ViewGroup rootLayout) {

        // The feature URLs and their content descriptions are both comma-separated lists that are
        // read by the same position.
        String[] mainUrls = MultiProjectManager.getMainUrlsValue().split(",");
        String[] mainContentDescription = ConfigManager.getInstance(getContext()).getString(100400).split(",");

        // During screengrab tests the URLs themselves become the content descriptions.
        if (AppHelper.isScreengrabTest()) {
            mainContentDescription = mainUrls;
        }

        // One row is added before the loop, so the first button always has a row to go into.
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.left_menu_feature_row, rootLayout, false);
        rootLayout.addView(row);
        // index walks the URL and description lists, while actualIndex numbers the button images.
        // The two drift apart when an image comes back Disabled.
        int index = 0;
        int actualIndex = 0;
        int availableWidth = menuWidth;
        String locale = GOLocaleManager.GOLocaleManagerCompanion.obtain(getActivity()).getLanguageName();

        // Buttons past the last URL are added without a listener, until no image is found
        while(true) {
            // Past the end of the URL list, url stays null and the button is added without a tag
            // or listener.
            String url = null;
            if (index < mainUrls.length) {
                url = mainUrls[index];

                // Skip the URLs that are not available

                if(!ActivityLauncher.isAvailable(getActivity(), url)) {
                    // Both counters advance, so image number N stays paired with URL position N
                    // when unavailable URLs are skipped.
                    index++; actualIndex++;
                    continue;
                }
            }

            // Alright, let's add the button...

            ImageView button = (ImageView) inflater.inflate(R.layout.left_menu_feature_cell, row, false);

            // Content Description
            if (index < mainContentDescription.length)
                button.setContentDescription(mainContentDescription[index]);

            // actualIndex is post-incremented, so the first button loads image number 0 and every
            // pass moves to the next image.
            final ButtonState state = applyButtonImage(button, String.format(Locale.US, "leftmenu_features_button_%d_%s", actualIndex++, locale));
            // Found moves to the next URL. Disabled keeps the same URL for the next image.
            // NotFound ends the loop, and that last button is never added.
            if(state == ButtonState.Found)
                index++;
            else if(state == ButtonState.NotFound)
                break;

            // Add a click listener only if the button has a URL.
            //
            final int finalIndex = index;
            // finalIndex holds index after the increment above, so a Found button for the URL at
            // position 0 reports index 1.
            final View.OnClickListener listener = v -> onFeatureClicked(finalIndex, v);

            if(url != null) {
                button.setTag(url);
                button.setOnClickListener(listener);
            }
            // When the button is wider than the remaining space plus one pixel, a fresh row is
            // started and the space resets to menuWidth.
            if(row == null || button.getDrawable().getMinimumWidth() > availableWidth + 1) {
                availableWidth = menuWidth;
                row = (ViewGroup) inflater.inflate(R.layout.left_menu_feature_row, rootLayout, false);
                rootLayout.addView(row);
            }

            row.addView(button);
            // Each button uses one pixel less than its width. With menuWidth 300, three 101 px
            // buttons leave 199, then 98, then -3, so all three share one row.
            availableWidth -= button.getDrawable().getMinimumWidth() - 1;
        }
    }

    /**
     * Returns null and leaves the view untouched when the image is missing. Callers treat null as
     * "this element is absent" and skip its layout changes.
     */
    private ImageView loadImageView(String imageName, int viewId, View view, boolean clickable)
    {
        Drawable drawable = GOImageManager.getInstance(getActivity()).getDrawable(imageName);
        if (drawable != null)
        {
            ImageView imageView = view.findViewById(viewId);
            imageView.setImageDrawable(drawable);

            // An empty listener makes the image consume clicks.
            if (clickable)
                imageView.setOnClickListener(v -> {
                });
            return imageView;
        }

        return null;
    }

    private Bitmap loadBackgroundBitmap(String bkgImageName, int viewId, View view)
    {
        Drawable drawable = GOImageManager.getInstance(getActivity()).getDrawable(bkgImageName);
        if (drawable != null) {
            // The given view is used directly when it already has the wanted id; otherwise the
            // child with that id is searched for.
            if (view.getId() != viewId)
                view = view.findViewById(viewId);
            ViewUtils.setBackground(view, drawable);
            // Assumes the drawable is a BitmapDrawable, as the cast requires.
            return ((BitmapDrawable)drawable).getBitmap();
        }

        return null;
    }
}
