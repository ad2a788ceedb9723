/*
 * Drives AdMob ads from shared helpers. A banner counter kept in shared preferences tries an ad on
 * every third recorded banner through the given handler. A single cached interstitial is created
 * lazily and reloads itself after each close. Rewarded video is loaded and then shown once it is
 * ready. The interstitial lives in object-level state, so loadInterstitial must run before
 * anything uses the returned instance.
 */
package app.ads

import android.app.Application
import android.content.Context
import android.util.Log
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.utilityPackage.AdBackHandler
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

object InterstitialAds {
    private var interstitialAd: InterstitialAd? = null

    @JvmStatic
    fun recordBannerShown(app: Application, adBackHandler: AdBackHandler) {
        val prefs = app.getSharedPreferences("myprefs6", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        var bannerCount = prefs.getInt("banner_count", 0)
        // The counter persists in preferences "myprefs6" under "banner_count". At counts 3, 6, 9
        // and so on an ad is tried. If it is not shown, the decrement cancels the increment below,
        // so a count of 3 stays 3 and the next call tries again, while a shown ad moves it to 4.
        if (bannerCount > 0 && bannerCount % 3 == 0) {
            if (!adBackHandler.showAdIfReady()) {
                bannerCount--
            }
        }
        bannerCount++
        editor.putInt("banner_count", bannerCount)
        editor.apply()
    }

    @JvmStatic
    fun loadInterstitial(context: Context): InterstitialAd? {
        // Later calls return the cached instance without loading again, and the application
        // context keeps it from holding an Activity.
        if (interstitialAd == null) {
            val adRequest = AdRequestFactory.buildRequest()
            interstitialAd = InterstitialAd(context.applicationContext)
            interstitialAd?.adUnitId = context.getString(R.string.admob_interstitial)
            // Reloads with the same request after each close so the next show has a fresh ad.
            interstitialAd?.adListener = object : AdListener() {
                override fun onAdClosed() {
                    interstitialAd?.loadAd(adRequest)
                }
            }
            interstitialAd?.loadAd(adRequest)

        }
        return interstitialAd
    }

    @JvmStatic
    fun showInterstitialIfReady(application: Application?, adBackHandler: AdBackHandler) {
        adBackHandler.showAdIfReady()

    }

    fun showRewardedAd(context: Context?) {
        Log.d("categoryback", "showRewardedAd: rewardedCalled")
        val rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        rewardedVideoAd.loadAd(
            context?.applicationContext?.getString(R.string.admob_rewarded_ad_id),
            AdRequest.Builder().build()
        )
        if (rewardedVideoAd.isLoaded) {
            rewardedVideoAd.show()
        }

        // Shows the video once loading completes.
        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdLoaded() {
                if (rewardedVideoAd.isLoaded) {
                    rewardedVideoAd.show()
                }
            }

            override fun onRewardedVideoAdOpened() {
            }

            override fun onRewardedVideoStarted() {
            }

            override fun onRewardedVideoAdClosed() {
            }

            override fun onRewarded(reward: RewardItem) {
            }

            override fun onRewardedVideoAdLeftApplication() {
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {

            }

            override fun onRewardedVideoCompleted() {
            }

        }

    }
}
