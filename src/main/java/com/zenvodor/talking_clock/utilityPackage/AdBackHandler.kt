package com.zenvodor.talking_clock.utilityPackage

/**
 * A screen that can show its interstitial ad; true when the ad was shown.
 */
interface AdBackHandler {
    /**
     * False when no ad was ready, in which case nothing was shown.
     */
    fun showAdIfReady(): Boolean
}
