package com.zenvodor.talking_clock.ui.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ads.InterstitialAds
import app.util.android.AppUtils
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.utilityPackage.AdBackHandler
import com.zenvodor.talking_clock.utilityPackage.LocaleHelper
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

abstract class BaseAdActivity : AppCompatActivity(),
    AdBackHandler {

    /** Single interstitial instance retained for the Activity lifetime. */
    private var interstitialAd: InterstitialAd? = null

    /** True only while this Activity is resumed. */
    private var resumed = false

    /**
     * Shared by all subclasses for the whole process, so a second Activity skips initialization.
     */
    companion object {
        // MobileAds.initialize() is only called once per process.
        private var adsInitialized = false
    }

    /** Hands the launch intent to the helper when it carries extras. */
    fun handleIntentExtras() {
        if (intent.extras != null) {
            AppUtils.openStoreForPackage(this)
        }
    }

    /**
     * Wraps the base context before any resources are read, so every screen uses the language
     * named in app_language.
     */
    override fun attachBaseContext(base: Context) {
        val lang = base.resources.getString(R.string.app_language)
        super.attachBaseContext(LocaleHelper.applyLanguage(base, lang))
    }

    /**
     * Shows the interstitial ad if it is ready.
     * Returns true if the ad was shown, false otherwise.
     */
    override fun showAdIfReady(): Boolean {
        // Only show if: the ad is ready, this Activity is resumed, and we're
        // not already in the middle of finishing.
        if (interstitialAd != null && interstitialAd!!.isLoaded && resumed && !isFinishing) {
            interstitialAd?.show()
            return true
        }
        return false          // no ad shown
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AdSize.SMART_BANNER.getHeight()
        // Flag is set before the call, so a failing initialize is not retried.
        if (!adsInitialized) {
            adsInitialized = true
            MobileAds.initialize(this)
        }

        // A fresh interstitial is requested on every onCreate, including after rotation.
        interstitialAd = InterstitialAds.loadInterstitial(this)

        InterstitialAds.recordBannerShown(application, this)
    }

    override fun onPause() {
        super.onPause()
        // Cleared on pause so an ad is never shown over a screen that is not in front.
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }
}
