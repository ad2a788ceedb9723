// Stand-in for the Google Mobile Ads SDK (not rebuilt; no ad ever fills).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner frame: a load never fills, so onAdLoaded is never called. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Loads nothing here, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }
}
