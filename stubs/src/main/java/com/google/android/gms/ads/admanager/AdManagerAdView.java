// Stand-in for Google Mobile Ads' AdManagerAdView (not in the served play-services-ads 19.0.1): a plain View with the
// lifecycle calls the app makes; it loads and shows no ad.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.view.View;

public final class AdManagerAdView extends View {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
