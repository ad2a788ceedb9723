package com.zenvodor.talking_clock.ui.main

import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Build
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
import app.clock.main.utils.AppUtils
import app.clock.main.utils.ErrorDialogs
import app.feedback.FeedbackHelper
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.dialogs.StopwatchFragment
import com.zenvodor.talking_clock.ui.fragment.cross.CrossFragment
import com.zenvodor.talking_clock.utilityPackage.AdBackHandler
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler
import com.zenvodor.talking_clock.utilityPackage.AppPrefs
import com.zenvodor.talking_clock.utilityPackage.ShareUtils
import com.facebook.e
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.s
import kotlinx.coroutines.flow.collect

class MainActivity : BaseActivity(), AdBackHandler,
    NavigationDrawerHelper.DrawerListener,
    OtherPermissionListener,
    BatteryPermissionListener ,

    CrossFragment.Listener{

    private var settings: AppPrefs? = null
    private var shareDialog: com.facebook.share.c.a? = null
    private var promoHelper: NavigationDrawerHelper? = null

    lateinit var binding: MainActivityBinding

    private var resumed = false
    private val mainViewModel by viewModels<MainViewModel>()



    private object InstanceIdListener : h.d.b.c.i.f_2<s> {
        override fun b(instanceIdResult: s) {
            instanceIdResult.a()
        }

    }







    private fun scheduleStartupDialog() {

        if (mainViewModel.needsStartupDialog()) {
            // The shown flag is stored at once, before the delay, so a second check within that
            // second does not schedule the dialog again.
            mainViewModel.setDialogShown(true)

            Handler(Looper.getMainLooper()).postDelayed({
                mainViewModel.setDialogShown(true)
                XiaomiOtherPermissionHelper(this, this)
            }, 1000)
        }

    }

    private fun launchSupport() {
        mainViewModel.onSupportRequested(this)
    }

    private fun initShare() {
        e.a.a()
        shareDialog = com.facebook.share.c.a(this)

    }

    private fun showRatingPrompt() {
        val mailId = resources.getString(R.string.support_email)


        val builder = FeedbackHelper.Builder(this).apply {
            // Ratings at or above 4 count as positive; mailId is used for the rest.
            setRatingThreshold(4)
            setMail(mailId)
            setCallback(object : FeedbackHelper.FinishCallback {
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
            // launchWhenStarted suspends collection while the activity is stopped, so no dialog is
            // opened in the background.
            mainViewModel.uiEvents.collect { event ->
                when (event) {
                    is MainViewModel.UiEvent.Error -> ErrorDialogs.showError(this@MainActivity, event.message)
                    MainViewModel.UiEvent.Notify -> launchSupport()
                    MainViewModel.UiEvent.Share -> sendFeedback("")
                    MainViewModel.UiEvent.CheckDialog -> showExitRatingDialog()
                    MainViewModel.UiEvent.Idle -> AppUtils.showRateDialog(this@MainActivity)
                }
            }
        }



        binding.drawerHam.setOnClickListener {
            promoHelper?.closeDrawer()
        }
        binding.settings.setOnClickListener {

            AppUtils.openSettings(this)
        }
    }





    private fun initUtilities() {
        AlarmScheduler.instance.scheduleNextSpeak(this)
        AlarmScheduler.instance.startRepeatingAlarm(this)

        // Cleared only after both alarms are scheduled, so the first-run branch runs again next
        // start if scheduling throws.
        settings?.setFirstRun(false)

    }


    private fun loadBannerAd() {
        Log.d(WHICH_ONE, "ADS: called")
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        // The top margin is the value from this call plus 30 px.
        params.setMargins(
            0,
            com.google.android.gms.ads.f_2.m.b(this) + 30,
            0, 0
        )

        // The content is shifted down only once an ad arrives, so no empty gap is left when
        // loading fails.
        binding.adView2.setAdListener(object : com.google.android.gms.ads.c() {
            override fun S() {
                binding.adView2.visibility = View.VISIBLE
                binding.relativeLayout.layoutParams = params
            }
        })

        val adRequest = AdRequestFactory.instance.buildRequest()
        binding.adView2.b(adRequest)
    }

    private fun showBannerOrPromo() {
        if (AppUtils.shouldShowPromo(this)) {

            // 60 dp converted to pixels; the content is pushed down by this amount to leave room
            // for the promo frame.
            val top = AppUtils.dpToPx(60)


            Log.d(WHICH_ONE, "Promo: called")
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(0, top, 0, 0)

            try {
                Log.d(CROSSPROMO, "showBannerAds: called")
                val crossFragment  = CrossFragment()
                supportFragmentManager.m()
                    .o(R.id.frame_banner, crossFragment)
                    .g()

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

    private fun showExitRatingDialog() {
        val dialogFragment = ExitDialogFragment()
        dialogFragment.addListener(object : BaseDialogFragment.Listener {})
        dialogFragment.n2(supportFragmentManager, "ExitRatingDialogFragment")
    }

    override fun onShareFacebook(share: String) {
        Log.d(SHARE_ON_FB, "shareOnFacebook: ")
        // trimIndent strips the shared indentation, leaving the share text and the store link on
        // separate lines.
        val shareText = """
            ${getString(R.string.share_text)}
            http://play.google.com/store/apps/details?id=com.zenvodor.talking_clock
            """.trimIndent()

        // Sharing happens only when the dialog can show this content type; otherwise the call does
        // nothing.
        if (com.facebook.share.c.a.p(com.facebook.share.b.f_2::class.java)) {

            val content: com.facebook.share.b.d<*, *> = com.facebook.share.b.f_2.b().apply {
                h(Uri.parse("https://play.google.com/store/apps/details?id=com.zenvodor.talking_clock"))
                s(shareText)
            }.r()

            shareDialog?.g(content)
        }

    }

    override fun onRateApp() {
        showRatingPrompt()
    }

    /**
     * Once every timer has finished, the promo frame is hidden and a banner ad takes its place.
     */
    override fun onAllTimersFinished() {
        binding.frameBanner.visibility = View.GONE
        loadBannerAd()
    }

    /**
     * super is not called, so this method never finishes the activity itself; the view model
     * decides what back does.
     */
    override fun onBackPressed() {
        this.mainViewModel.onBackPressed()

        InterstitialAds.showRewardedAd(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.l()
            .e(this, InstanceIdListener)

        /* checks if some dialogs need to be shown after checking some conditions */
        scheduleStartupDialog()

        registerListeners()

        settings = AppPrefs.getInstance(this)
        val crossFragment = CrossFragment()


        val manufacturer = Build.MANUFACTURER

        AlarmScheduler.instance.scheduleNextSpeak(this)

        super.setupBaseLayout()
        initShare()

        showBannerOrPromo()



        promoHelper = NavigationDrawerHelper()
        promoHelper?.setUp(this)

        // initUtilities clears the first-run flag, so the 60 speak interval is only written on the
        // very first start.
        if (settings?.isFirstRun == true) {
            /* first run: set the speak interval */
            settings?.setSpeakInterval(60)

            initUtilities()
        }
        //clear StopWatch Notification on app start
        StopwatchFragment.clearNotification()

        // The start state is reset on every creation, so the stopwatch never appears running after
        // a restart.
        settings?.setButtonStartPressed(false) //stopwatch condition

        // Only on a fresh start; after recreation the fragment manager restores its fragments, and
        // adding one again would create a duplicate.
        if (null == savedInstanceState) {
            /*setting StopWatch Fragment as a default fragment on open*/
            val fragment = StopwatchFragment()
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.m()
            fragmentTransaction.b(R.id.pager, fragment, "F3")
            fragmentTransaction.g()
        }

        val adapter = TabPagerAdapter(supportFragmentManager)

        val pager: ViewPager = binding.pager
         pager.setAdapter(adapter)
        // Opens on the second tab (index 1), not the first.
        pager.setCurrentItem(1)
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        pager.setOffscreenPageLimit(3)

    }

    override fun onDestroy() {
        super.onDestroy()

        // The stopwatch notification is cleared both at start and on destroy, so none outlives the
        // activity.
        StopwatchFragment.clearNotification()
    }

    override fun onResume() {
        super.onResume()

        // settings is assigned in onCreate, which always runs before onResume, so it is set by the
        // time this line runs.
        val shouldShowDialog = settings?.xiaomiDialogShown!!
        if (shouldShowDialog == true) {
            val shouldShowBatteryDialog = settings?.getXiaomiBatteryDialogShown()

            if (shouldShowBatteryDialog == false) {
                // only after returning to this activity, not on its first resume
                if (resumed) {

                    Handler(Looper.getMainLooper()).postDelayed({
                        // The flag is saved before the helper is created, so a further resume
                        // within the delay does not schedule a second battery dialog.
                        settings?.setXiaomiBatteryDialogShown(true)
                        XiaomiBatteryPermissionHelper(this, this)

                    }, 1000)


                }

            }

        }
        resumed = true
    }

    //#########################User interface Callbacks#############################





    override fun onConfirm2() {
        // Devices without that settings screen throw here; the error is only logged.
        try {
            AppUtils.openOtherPermissionSettings(this)
        } catch (anfe: ActivityNotFoundException) {

            anfe.printStackTrace()
        }
    }

    override fun sendFeedback(msg: String) {
        this.mainViewModel.requestFeedback(this)
    }












    override fun onShareOther(title: String, whereTo: String) {
        try {
            ShareUtils.instance.shareText(title, whereTo, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onConfirm() {
        try {
            // Same as above for the battery settings screen.
            AppUtils.openBatterySettings(this)
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
        }

    }



    companion object {
        private const val SHARE_ON_FB = "shareOnFb"
        private const val RATING = "rating"
        private const val WHICH_ONE = "whichOne"
        private const val CROSSPROMO = "crossPromoCheck"
        private const val CROSS_PROMOTION = "_crosspromotion"
    }

    override fun onNoPromotions() {
        binding.frameBanner.visibility = View.GONE
    }
}
