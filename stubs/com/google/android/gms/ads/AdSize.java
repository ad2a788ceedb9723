// Stand-in for the Google Mobile Ads SDK (not rebuilt; no ad ever fills).
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Only the smart banner: full width, its height chosen from the screen height. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /** Height in dp. */
    public int getHeight() {
        return heightDp(Resources.getSystem().getDisplayMetrics());
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return Math.round(heightDp(m) * m.density);
    }

    private static int heightDp(DisplayMetrics m) {
        float screenDp = m.heightPixels / m.density;
        return screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
    }
}
