/*
 * Runs the main screen of a talking clock app, which sets up alarms, sharing, the navigation
 * drawer, a stopwatch fragment, a tab pager and a banner area. In onCreate the order is: binding,
 * Firebase instance id, Xiaomi startup dialog, event collection, alarm scheduling, share, banner,
 * drawer, and then the fragments. Events from MainViewModel drive toasts, notifications, sharing,
 * the exit dialog and the rating prompt. The Xiaomi flag saved at startup is read in onResume,
 * which later schedules a one-time battery dialog.
 */
package com.zenvodor.talking_clock.ui.main

import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.alarm.adapter.TabPagerAdapter
import app.ads.AdRequestFactory
import app.ads.InterstitialAds
import app.ui.binding.MainActivityBinding
import app.ui.dialog.BaseDialogFragment
import app.ui.dialog.BatteryPermissionListener
import app.ui.dialog.ExitDialogFragment
import app.ui.dialog.OtherPermissionListener
import app.ui.dialog.XiaomiBatteryPermissionHelper
import app.ui.dialog.XiaomiOtherPermissionHelper
import app.ui.drawer.NavigationDrawerHelper
import app.util.android.AppUtils
import app.util.android.showToast
import app.pref.AppPreferences
import app.feedback.FeedbackHelper
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.dialogs.StopwatchFragment
import com.zenvodor.talking_clock.ui.fragment.cross.CrossFragment
import com.zenvodor.talking_clock.utilityPackage.AdBackHandler
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler
import com.zenvodor.talking_clock.utilityPackage.AppPrefs
import com.zenvodor.talking_clock.utilityPackage.ShareUtils
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlinx.coroutines.flow.collect

/**
 * Implements the dialog and cross-promo listener interfaces, so those components call back into
 * this activity.
 */
class MainActivity : BaseActivity(), AdBackHandler,
    NavigationDrawerHelper.DrawerListener,
    OtherPermissionListener,
    BatteryPermissionListener ,

    CrossFragment.Listener{

    /**
     * Stays null until onCreate assigns it, so every use goes through ?. and does nothing before
     * then.
     */
    private var settings: AppPrefs? = null
    private var shareDialog: ShareDialog? = null
    private var drawerHelper: NavigationDrawerHelper? = null

    lateinit var binding: MainActivityBinding

    /**
     * False until the end of the first onResume, which lets onResume tell a first start from a
     * return to the activity.
     */
    private var resumed = false
    private val mainViewModel by viewModels<MainViewModel>()



    private object InstanceIdListener : OnSuccessListener<InstanceIdResult> {
        override fun onSuccess(instanceIdResult: InstanceIdResult) {
            instanceIdResult.token
        }

    }







    /**
     * The flag is saved before the delay, so onResume on this same launch already reads it as
     * true; the battery dialog still waits, because resumed is false on the first resume.
     */
    private fun scheduleStartupDialog() {

        if (mainViewModel.shouldShowXiaomiDialog()) {
            mainViewModel.saveXiaomiDialogVal(true)

            Handler(Looper.getMainLooper()).postDelayed({
                // The activity may finish within the one-second delay, so no dialog is built for
                // an activity that is going away.
                if (isFinishing || isDestroyed) return@postDelayed
                mainViewModel.saveXiaomiDialogVal(true)
                XiaomiOtherPermissionHelper(this, this)
            }, 1000)
        }

    }

    private fun setUpNotifications() {
        mainViewModel.notifications(this)
    }

    /**
     * The SDK is initialised before the ShareDialog is created, and the dialog is tied to this
     * activity.
     */
    private fun initShare() {
        FacebookSdk.fullyInitialize()
        shareDialog = ShareDialog(this)

    }

    /**
     * Builds a rating dialog with a threshold of 4 and the support address, then opens it 500 ms
     * later; the finish callback only logs.
     */
    private fun showRatingPrompt() {
        val mailId = resources.getString(R.string.support_email)


        val builder = FeedbackHelper.Builder(this).apply {
            ratingThreshold(4)
            mail(mailId)
            callback(object : FeedbackHelper.FinishCallback {
                override fun onFinish() {
                    Log.d(RATING, "onRatingCallbackSuccess: success")
                }

            })
        }

        val feedbackHelper = builder.build()

        // Open it delayed
        Handler(Looper.getMainLooper()).postDelayed(feedbackHelper::openRatingDialog, 500)
    }

    private fun registerListeners() {


        /* handle main actions */

        lifecycleScope.launchWhenStarted {
            // The collector runs under launchWhenStarted, so it is suspended while the activity is
            // below STARTED and is cancelled with lifecycleScope; an Error with a null message
            // shows an empty toast.
            mainViewModel.events.collect { event ->
                when (event) {
                    is MainViewModel.Event.Error -> showToast(this@MainActivity, event.error ?: "")
                    MainViewModel.Event.Notifications -> setUpNotifications()
                    // The message argument is ignored by shareOnGoogle.
                    MainViewModel.Event.ShareGoogle -> shareOnGoogle("")
                    MainViewModel.Event.ShowDialog -> showExitRatingDialog()
                    // A dismissed event leads straight to the rating prompt.
                    MainViewModel.Event.Dismissed -> showRatingPrompt()
                }
            }
        }



        // drawerHelper is created later in onCreate, but clicks only arrive after onCreate
        // returns, so it is set by then.
        binding.drawerHam.setOnClickListener {
            drawerHelper?.toggleDrawer()
        }
        binding.settings.setOnClickListener {

            AppUtils.startSettingsActivity(this)
        }
    }





    /**
     * Called only on a first run; clearing isFirstRun keeps the repeating alarm from being started
     * again on later launches.
     */
    private fun initUtilities() {
        AlarmScheduler.scheduleNextSpeak(this)
        AlarmScheduler.startRepeatingAlarm(this)

        settings?.isFirstRun = false

    }


    /**
     * The top margin is the smart banner height in pixels plus 30. It is applied to the content
     * only in onAdLoaded, so the content moves down only when an ad actually loads.
     */
    private fun loadBannerAd() {
        Log.d(WHICH_ONE, "ADS: called")
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        params.setMargins(
            0,
            AdSize.SMART_BANNER.getHeightInPixels(this) + 30,
            0, 0
        )

        binding.adView2.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                binding.adView2.visibility = View.VISIBLE
                binding.relativeLayout.layoutParams = params
            }
        })

        val adRequest = AdRequestFactory.buildRequest()
        binding.adView2.loadAd(adRequest)
    }

    /**
     * When online, this replaces whatever is in frame_banner with a CrossFragment and pushes the
     * content down by 60 dp; replace rather than add keeps repeated calls from stacking fragments.
     * When offline, the frame is hidden and the content keeps its layout.
     */
    private fun showBannerOrPromo() {
        if (AppUtils.isNetworkConnected(this)) {

            val top = AppUtils.dpToPx(60)


            Log.d(WHICH_ONE, "Promo: called")
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(0, top, 0, 0)

            try {
                Log.d(CROSSPROMO, "showBannerAds: called")
                val crossFragment  = CrossFragment()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.frame_banner, crossFragment)
                    .commit()

                binding.relativeLayout.layoutParams = params


                binding.frameBanner.visibility = View.VISIBLE

            }catch (e: Exception){
                Log.d(CROSSPROMO, "showBannerAds: ${e.message}")
                binding.frameBanner.visibility = View.VISIBLE
            }



        } else {
            Log.d(CROSS_PROMOTION, "showCrossPromo: called")
            binding.frameBanner.visibility = View.GONE
        }
    }

    /**
     * The listener object overrides nothing, so it relies on the interface defaults.
     */
    private fun showExitRatingDialog() {
        val dialogFragment = ExitDialogFragment()
        dialogFragment.addListener(object : BaseDialogFragment.Listener {})
        dialogFragment.show(supportFragmentManager, "ExitRatingDialogFragment")
    }

    /**
     * The share argument is unused. The quote is share_text followed by the store link, with
     * trimIndent removing the shared indentation, and nothing happens when the link content can't
     * be shown.
     */
    override fun onShareFacebook(share: String) {
        Log.d(SHARE_ON_FB, "shareOnFacebook: ")
        val shareText = """
            ${getString(R.string.share_text)}
            http://play.google.com/store/apps/details?id=com.zenvodor.talking_clock
            """.trimIndent()

        if (ShareDialog.canShow(ShareLinkContent::class.java)) {

            val content: ShareContent<*, *> = ShareLinkContent.Builder().apply {
                setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.zenvodor.talking_clock"))
                setQuote(shareText)
            }.build()

            shareDialog?.show(content)
        }

    }

    override fun onRateApp() {
        showRatingPrompt()
    }

    /**
     * Hides the promo frame and switches the banner area to an AdMob banner; the content shifts
     * only once that ad loads.
     */
    override fun onAllTimersFinished() {
        binding.frameBanner.visibility = View.GONE
        loadBannerAd()
    }

    /**
     * super.onBackPressed is not called, so back does not finish the activity here; leaving
     * depends on the view model and the dialogs it triggers.
     */
    override fun onBackPressed() {
        this.mainViewModel.checkIsDialogAvailable()

        InterstitialAds.showRewardedAd(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The binding must exist before registerListeners and the later steps, because they all
        // reach views through it.
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this, InstanceIdListener)

        /* checks if some dialogs need to be shown after checking some conditions */
        scheduleStartupDialog()

        registerListeners()

        settings = AppPrefs.getInstance(this)


        // The next speak is scheduled on every launch; on a first run, initUtilities schedules it
        // again and also starts the repeating alarm.
        AlarmScheduler.scheduleNextSpeak(this)

        super.setupBaseLayout()
        initShare()

        showBannerOrPromo()



        drawerHelper = NavigationDrawerHelper()
        drawerHelper?.setUp(this)

        // The 60 interval is written before initUtilities schedules the alarms.
        if (settings?.isFirstRun == true) {
            /* first run: set the speak interval */
            settings?.speakInterval = 60

            initUtilities()
        }
        //clear StopWatch Notification on app start
        StopwatchFragment.stopAndCancelAll()

        // This is reset on every launch, just after the stopwatch is stopped, so the stored state
        // matches a stopped stopwatch.
        settings?.isButtonStartPressed = false //stopwatch condition

        // After a recreation the fragment manager restores its own fragments, so adding the
        // stopwatch again would duplicate it.
        if (null == savedInstanceState) {
            /*setting StopWatch Fragment as a default fragment on open*/
            val fragment = StopwatchFragment()
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.pager, fragment, "F3")
            fragmentTransaction.commit()
        }

        // The pager opens on the second page (index 1) and keeps up to three pages on each side
        // alive.
        val adapter = TabPagerAdapter(supportFragmentManager)

        val pager: ViewPager = binding.pager
         pager.setAdapter(adapter)
        pager.setCurrentItem(1)
        pager.setOffscreenPageLimit(3)

    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs on every destroy, including a recreation for a configuration change.
        StopwatchFragment.stopAndCancelAll()
    }

    override fun onResume() {
        super.onResume()

        // The flag that scheduleStartupDialog saves through the view model.
        val xiaomiDialogShown = AppPreferences(this).xiaomiDialogVal
        // The comparison with true also treats a null value as not shown.
        if (xiaomiDialogShown == true) {
            val batteryDialogShown = settings?.xiaomiBatteryDialogShown

            // A null value, as when settings is unset, fails the check with false and skips the
            // dialog.
            if (batteryDialogShown == false) {
                // only after returning to this activity, not on its first resume
                if (resumed) {

                    // The flag is saved when the dialog is scheduled, so a further resume
                    // within the delay does not schedule a second battery dialog.
                    settings?.xiaomiBatteryDialogShown = true
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (isFinishing || isDestroyed) return@postDelayed
                        XiaomiBatteryPermissionHelper(this, this)

                    }, 1000)


                }

            }

        }
        // Set after the check, so the first resume never schedules the battery dialog.
        resumed = true
    }

    //#########################User interface Callbacks#############################





    override fun onConfirm2() {
        // The MIUI permission screen is missing on other devices; the resulting exception is only
        // printed.
        try {
            AppUtils.openMiuiPermissionEditor(this)
        } catch (anfe: ActivityNotFoundException) {

            anfe.printStackTrace()
        }
    }

    /**
     * The msg parameter is not used.
     */
    fun shareOnGoogle(msg: String) {
        this.mainViewModel.shareOnGoogle(this)
    }












    /**
     * Any failure to share is printed and not shown to the user.
     */
    override fun onShareOther(text: String, chooserTitle: String) {
        try {
            ShareUtils.shareText(text, chooserTitle, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onConfirm() {
        try {
            // The hidden-apps screen may be absent, and in that case the exception is only
            // printed.
            AppUtils.openMiuiHiddenApps(this)
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
        }

    }



    /**
     * Log tags only.
     */
    companion object {
        private const val SHARE_ON_FB = "shareOnFb"
        private const val RATING = "rating"
        private const val WHICH_ONE = "whichOne"
        private const val CROSSPROMO = "crossPromoCheck"
        private const val CROSS_PROMOTION = "_crosspromotion"
    }

    /**
     * The cross-promo fragment reports that it has nothing to show, so the banner frame is hidden.
     */
    override fun onNoPromotions() {
        binding.frameBanner.visibility = View.GONE
    }
}
