// Stand-in for the Google Mobile Ads SDK (not rebuilt; no ad ever fills).
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
            }

            // Always false in this stub; in the SDK a loaded rewarded ad makes it true.
            @Override
            public boolean isLoaded() {
                return false;
            }

            @Override
            public void show() {
            }

            @Override
            public RewardedVideoAdListener getRewardedVideoAdListener() {
                return listener;
            }

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
                listener = l;
            }
        };
    }
}
