/*
 * Runs the app's main screen. On creation it registers a notification channel, schedules the next
 * spoken time, inflates the layout and wires up a banner ad, the navigation drawer and a ViewPager
 * that opens on its second page; on first run it also sets the speak interval to 60 and
 * reschedules alarms. When the manufacturer matches R.string.Xiaomi, it marks
 * AppPreferences.xiaomiDialogVal and builds XiaomiOtherPermissionHelper two seconds later. Later
 * resumes build XiaomiBatteryPermissionHelper once that flag is set and
 * AppPrefs.xiaomiBatteryDialogShown is false. Back presses are counted in SharedPreferences and
 * open one of two exit dialogs instead of leaving directly.
 */
package com.zenvodor.talking_clock.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager

import app.alarm.adapter.TabPagerAdapter
import app.ui.drawer.NavigationDrawerHelper
import app.ads.InterstitialAds
import app.ads.AdRequestFactory
import app.feedback.FeedbackHelper
import app.pref.AppPreferences
import app.ui.dialog.XiaomiBatteryPermissionHelper
import app.ui.dialog.BatteryPermissionListener
import app.ui.dialog.XiaomiOtherPermissionHelper
import app.ui.dialog.OtherPermissionListener
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.base.BaseAdActivity
import com.zenvodor.talking_clock.ui.dialogs.ClockFragment
import com.zenvodor.talking_clock.ui.dialogs.StopwatchFragment
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler
import com.zenvodor.talking_clock.utilityPackage.AppPrefs
import com.zenvodor.talking_clock.utilityPackage.ShareUtils
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId

/**
 * Acts as listener for the drawer and for both permission dialogs; the override methods below are
 * those callbacks, reached through the helpers built in onCreate and onResume.
 */
class MainActivity : BaseAdActivity(), NavigationDrawerHelper.DrawerListener, OtherPermissionListener,
    BatteryPermissionListener {
    /**
     * Opens a settings activity in the com.miui.powerkeeper package by explicit component, passing
     * this app's package name and label. If that component does not exist on the device, the
     * ActivityNotFoundException is caught and only its stack trace is printed.
     */
    override fun onConfirm() {
        try {
            Log.e("newximoi", "asdf")
            val intent = Intent()
            intent.component = ComponentName(
                "com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
            )
            intent.putExtra("package_name", packageName)
            intent.putExtra("package_label", getText(R.string.app_name))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Any Exception thrown by ShareUtils.shareText is caught and printed, so it does not propagate
     * out of this callback.
     */
    override fun onShareOther(text: String, chooserTitle: String) {
        try {
            ShareUtils.shareText(text, chooserTitle, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Follows the same pattern as onConfirm, but uses an action plus an explicit class in
     * com.miui.securitycenter, with the package name passed in extra_pkgname.
     */
    override fun onConfirm2() {
        Log.e("btnSetting", "asdf")
        try {
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", packageName)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {

            e.printStackTrace()
        }
    }

    private var settingsButton: ImageView? = null
    private var drawerHam: ImageView? = null
    /**
     * Null until onCreate assigns it. Other code can read it, but only this class can replace it.
     */
    var drawerHelper: NavigationDrawerHelper? = null
        private set
    /**
     * Holds the AppPrefs singleton set at the start of onCreate; every !! use below depends on
     * that having run.
     */
    var clockSettings: AppPrefs? = null
        private set
    /**
     * Per-instance, so a recreated activity starts again at false. This keeps the battery dialog
     * off the resume that directly follows creation.
     */
    private var resumedBefore = false
    /**
     * Created by initShareDialog during onCreate; onShareFacebook dereferences it with !!.
     */
    private var shareDialog: ShareDialog? = null

    /**
     * Loads a banner into adView2. Only when an ad arrives does it reveal the border and give
     * relative_layout a top margin, so content sits below the ad.
     */
    private fun setupAdView() {
        val adViewBorder = findViewById<View>(R.id.ad_view_border)
        val relativeLayout: RelativeLayout = findViewById(R.id.relative_layout)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Example: if the smart banner measures 150 px on this screen, the top margin becomes 180
        // px. Both the height and the extra 30 are raw pixels, not dp.
        val adHeight: Int = AdSize.SMART_BANNER.getHeightInPixels(this)
        params.setMargins(0, adHeight + 30, 0, 0)
        val adview2: AdView = findViewById(R.id.adView2)

        // Show the border and push the content down once an ad is loaded
        adview2.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adViewBorder.visibility = View.VISIBLE
                // Every onAdLoaded reapplies the same prebuilt params. If no ad ever loads, the
                // layout keeps its original position.
                relativeLayout.layoutParams = params
            }
        }
        adview2.loadAd(AdRequestFactory.buildRequest())
    }

    /**
     * Runs on every onCreate. Registering an id that already exists does not create a second
     * channel.
     */
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val descriptionText = getString(R.string.channel_desc)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("channel_id", name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Looks up drawer_ham and settings, which exist only after main_activity has been inflated.
     */
    private fun setupDrawerButtons() {
        // Hamburger
        drawerHam = findViewById(R.id.drawer_ham)
        drawerHam!!.setOnClickListener { drawerHelper!!.toggleDrawer() }
        // Settings
        settingsButton = findViewById(R.id.settings)
        settingsButton!!.setOnClickListener {
            startActivity(Intent(this@MainActivity, BaseSettingActivity::class.java))
        }
    }

    /**
     * Used only on first run. Clearing isFirstRun after scheduling makes later onCreate calls skip
     * this reset.
     */
    private fun resetAlarms() {
        AlarmScheduler.scheduleNextSpeak(this)
        AlarmScheduler.startRepeatingAlarm(this)
        clockSettings!!.isFirstRun = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // StopwatchFragment.stopAndCancelAll is also called during onCreate, so it runs at both
        // ends of the activity's lifetime.
        StopwatchFragment.stopAndCancelAll()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including the first; whether anything shows is decided inside
        // InterstitialAds.
        InterstitialAds.showInterstitialIfReady(this.application, this)
        // The hidden-apps prompt comes only after the permission prompt has been marked shown. For
        // non-Xiaomi devices that flag is never set here, so this branch depends on whatever
        // AppPreferences stores for it.
        if (AppPreferences(this).xiaomiDialogVal) {
            // Example: creation sets xiaomiDialogVal, and the first resume only sets
            // resumedBefore. On the next resume, if xiaomiBatteryDialogShown is false, it is
            // flipped to true and the battery dialog is posted one second later.
            if (clockSettings!!.xiaomiBatteryDialogShown == false && resumedBefore) {
                Log.e(
                    "onResume",
                    "Onresumeasfak " + AppPreferences(this).xiaomiDialogVal + " " + clockSettings!!.xiaomiBatteryDialogShown
                )
                // The flag is set before the delayed post, so a resume that repeats within the
                // one-second delay does not post a second dialog.
                clockSettings!!.xiaomiBatteryDialogShown = true
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    // The posted task can outlive the activity. Returning here skips building the
                    // dialog, but the shown flag stays set, so this prompt is not retried.
                    if (isFinishing || isDestroyed) return@Runnable
                    XiaomiBatteryPermissionHelper(this@MainActivity, this@MainActivity)
                }, 1000)
            }
        }
        // Set after the check, so the first resume of each instance never qualifies.
        resumedBefore = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.e("oncreateCalled", "asdf")
        // The success listener is bound to this activity; the resulting token is only logged.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this, OnSuccessListener { instanceIdResult ->
                val newToken = instanceIdResult.token
                Log.e("newToken", newToken)
            })
        // Must come first, because the rest of onCreate and onResume read clockSettings with !!.
        clockSettings = AppPrefs.getInstance(this)
        val model: String = Build.MODEL
        val manufacturer: String = Build.MANUFACTURER
        // Uses plain string equality against a resource, so the match is case-sensitive.
        if (manufacturer == resources.getString(R.string.Xiaomi)) {
            // The flag is set before the delayed post, so a recreation within the two-second delay
            // does not schedule the dialog again. If the activity finishes first, no dialog is
            // built and the prompt is marked shown anyway.
            if (!AppPreferences(this).xiaomiDialogVal) {
                AppPreferences(this).xiaomiDialogVal = true
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    if (isFinishing || isDestroyed) return@Runnable
                    Log.e("btnOk", "btnok " + AppPreferences(this).xiaomiDialogVal)
                    Log.e("DialorPermissionMain", "asdf")
                    AppPreferences(this).xiaomiDialogVal = true
                    XiaomiOtherPermissionHelper(this@MainActivity, this@MainActivity)
                }, 2000)
            }

        }


        Log.e("MainActivity", "$manufacturer $model")


        createNotificationChannel()
        AlarmScheduler.scheduleNextSpeak(this)

        // handleIntentExtras runs before setContentView, and every findViewById below needs the layout to
        // be set first.
        super.handleIntentExtras()
        // Set the layout
        setContentView(R.layout.main_activity)
        initShareDialog()
        setupAdView()
        // Set up the drawer helper
        drawerHelper = NavigationDrawerHelper()
        // The drawer helper is attached before setupDrawerButtons, whose hamburger listener
        // dereferences it with !!.
        drawerHelper!!.setUp(this)
        // Looked up here but only given its adapter and page at the end of onCreate.
        val pager = findViewById<ViewPager>(R.id.pager)

        // Buttons
        setupDrawerButtons()


        // Reset the interval and reschedule the alarms when flagged
        if (clockSettings!!.isFirstRun) {
            // Written before resetAlarms, so anything that reads speakInterval during scheduling
            // sees 60.
            clockSettings!!.speakInterval = 60
            resetAlarms()
        }
        StopwatchFragment.stopAndCancelAll()

        // Cleared on every creation, including recreation after a configuration change.
        clockSettings!!.isButtonStartPressed = false

        // On recreation the fragment manager restores the existing ClockFragment, so adding it
        // only without saved state avoids a duplicate under tag F3.
        if (savedInstanceState == null) {
            val clockFragment = ClockFragment()
            val transaction = supportFragmentManager.beginTransaction()

            // Add the fragment to the pager container
            transaction.add(R.id.pager, clockFragment, "F3")
            transaction.commit()
        }
        val pagerAdapter = TabPagerAdapter(supportFragmentManager)

        // Set the adapter on the ViewPager
        pager.adapter = pagerAdapter
        // Index 1 is the second page, since ViewPager pages are zero-based.
        pager.currentItem = 1
    }

    /**
     * Called from onCreate before any share can happen; FacebookSdk.fullyInitialize runs each time
     * this is called.
     */
    fun initShareDialog() {
        FacebookSdk.fullyInitialize()
        shareDialog = ShareDialog(this)
    }

    override fun onShareFacebook(message: String) {

        // When the dialog cannot show link content, nothing happens and the user gets no feedback.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val contentUrl = android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.zenvodor.talking_clock");
            val content: ShareLinkContent = ShareLinkContent.Builder().setContentUrl(contentUrl).setQuote(message).build()
            shareDialog!!.show(content)
        }


    }

    override fun onRateApp() {
        // Builds the feedback helper with the support address from resources, then opens its
        // rating dialog.
        FeedbackHelper.Builder(this).mail(getString(R.string.support_email)).build().openRatingDialog()
    }


    /**
     * super.onBackPressed is never called, so pressing back alone never closes the activity; only
     * the exit button's finish() does.
     */
    override fun onBackPressed() {
        val sharedPreferences =
            getSharedPreferences("myprefs6", Context.MODE_PRIVATE)

        // The count is stored in myprefs6 under count_ads, so it carries over across launches and
        // activity instances.
        var backPressCount = sharedPreferences.getInt("count_ads", 0)
        val editor = sharedPreferences.edit()
        backPressCount += 1
        editor.putInt("count_ads", backPressCount)
        // apply() writes in the background. The local backPressCount already holds the new value,
        // so the branch below does not wait on the write.
        editor.apply()
        Log.e("my counter", "" + backPressCount)

        // Every third back press asks for a rating, otherwise points to the store
        if (backPressCount % 3 != 0) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.support_us)
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setMessage(R.string.msg_visit_our_store)
            // The button labelled cancel has a no-op listener; AlertDialog dismisses itself on any
            // button click.
            builder.setPositiveButton(R.string.cancel, SupportCancelListener)
            builder.setNegativeButton(R.string.exit, object : DialogInterface.OnClickListener {

                override fun onClick(
                    dialog: DialogInterface,
                    which: Int
                ) {
                    finish()
                }
            })
            builder.setNeutralButton(
                R.string.app_store,
                object : DialogInterface.OnClickListener {

                    override fun onClick(
                        dialog: DialogInterface,
                        which: Int
                    ) {
                        // Tries the market-scheme publisher search first. If no app handles it,
                        // the catch opens the web store page instead.
                        try {
                            val storeSearchUrl =
                                "market://search?q=pub:" + getString(R.string.store_name)
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(storeSearchUrl)
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.zenvodor.talking_clock")
                                )
                            )
                        }

                    }
                })

            // Skips showing the dialog when the activity is already finishing, since its window
            // may be going away.
            if (!isFinishing) {
                builder.show()
            }


        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.support_us)
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setMessage(R.string.msg_rate_us)
            builder.setPositiveButton(R.string.cancel, RateCancelListener)
            builder.setNegativeButton(R.string.exit, object : DialogInterface.OnClickListener {

                override fun onClick(
                    dialog: DialogInterface,
                    which: Int
                ) {
                    finish()
                }
            })
            builder.setNeutralButton(
                R.string.rate_us,
                object : DialogInterface.OnClickListener {

                    override fun onClick(
                        dialog: DialogInterface,
                        which: Int
                    ) {
                        try {


                            // Uses the same fallback as the store button: the market details link
                            // first, then a web page when nothing handles market links.
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.zenvodor.talking_clock")
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.zenvodor.talking_clock")
                                )
                            )
                        }

                    }
                })

            if (!isFinishing) {
                builder.show()
            }


        }
    }

    /**
     * Declared as nested objects, not inner classes, so they hold no reference to the activity,
     * and one instance serves every dialog.
     */
    private object RateCancelListener : DialogInterface.OnClickListener {

        override fun onClick(
            dialog: DialogInterface,
            which: Int
        ) {
        }
    }

    private object SupportCancelListener : DialogInterface.OnClickListener {

        override fun onClick(
            dialog: DialogInterface,
            which: Int
        ) {
        }

    }


}
