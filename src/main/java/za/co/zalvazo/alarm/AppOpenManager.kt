/*
 * Shows a full-screen app-open ad each time the app as a whole comes to the foreground, keeping
 * one loaded ad ready. Construction registers two callbacks. Per-activity callbacks track the
 * activity to show on. The process-level ON_START callback calls showAdIfAvailable. appOpenAd is
 * the shared state: fetchAd fills it asynchronously, and a dismissed or failed show clears it. A
 * dismissal also starts the next fetch. isShowingAd blocks a second show while one is on screen.
 * If no ad is ready at a start, that start only requests one, so an ad appears on a later start.
 */
package za.co.zalvazo.alarm

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.zenvodor.talking_clock.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenManager(private val application: MyApplication) : Application.ActivityLifecycleCallbacks,
    LifecycleObserver {

    /**
     * Read once from string resources when the manager is constructed.
     */
    private var adUnitId =
        application.applicationContext.getString(R.string.admob_open)
    /**
     * Non-null means an ad is ready to show; only the load callback sets it.
     */
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? =
        null
    /**
     * Set on start and resume; cleared when any activity is destroyed, not only the tracked one.
     */
    private var currentActivity: Activity? = null

    private var isShowingAd = false

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Registering here means constructing the manager is all the wiring it needs; both
     * registrations keep a reference to this instance.
     */
    init {
        this.application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Depends only on whether appOpenAd is set.
     */
    private val isAdAvailable: Boolean
        get() {
            return appOpenAd!=null
        }

    fun fetchAd() {
        // The guard sees only a completed load, so a call made while an earlier load is in flight
        // sends another request.
        if (isAdAvailable) {
            return
        }
        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                // A failed load leaves appOpenAd null, so the next start or dismissal tries again
                // through fetchAd.
                override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
                }

                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }
            }
        val request = createAdRequest()
        Log.d("adUNitCheck", "fetchAd: " + adUnitId)
        // Loading is asynchronous; the ad arrives later in onAppOpenAdLoaded.
        request?.let { loadCallback?.let { callback -> AppOpenAd.load(application, adUnitId, it, 1, callback) } }
    }

    fun showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable) {
            Log.d("adsaa", "will show ads ")

            val fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    // Ad closed: drop it and load the next one
                    override fun onAdDismissedFullScreenContent() {
                        appOpenAd = null
                        isShowingAd = false
                        fetchAd()
                    }

                    // An ad that failed to show is dropped, so the next start loads another.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        appOpenAd = null
                    }

                    // Ad is now on screen
                    override fun onAdShowedFullScreenContent() {
                        isShowingAd = true
                    }
                }
            // With no tracked activity nothing is shown and the ad stays loaded for the next
            // start.
            currentActivity?.let {
                appOpenAd?.show(it, fullScreenContentCallback)
            }
        } else {
            Log.d("adsaa", "Can not show ad.")
            // For example, on the first foreground appOpenAd is still null, so this branch loads
            // an ad and a later ON_START shows it.
            fetchAd()
        }
    }

    /**
     * The process lifecycle owner sends ON_START when the app enters the foreground, not once for
     * each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
        Log.d("AppOpenManager", "onStart")
    }
}
