/*
 * Starts the application. It gets the vibrator, creates the app-open ad manager and sets the ad
 * request configuration. It then starts Firebase and subscribes to the global messaging topic.
 */
package za.co.zalvazo.alarm

import android.media.MediaPlayer
import android.os.Vibrator
import android.util.Log

import com.zenvodor.talking_clock.R
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

class MyApplication : BaseApplication(){

    lateinit var vibrator: Vibrator
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        private set

    override fun onCreate() {
        super.onCreate()

        var mediaplayer = MediaPlayer()
        vibrator = getSystemService(android.content.Context.VIBRATOR_SERVICE) as Vibrator

        // Held only in a local; its lifecycle registrations keep it working for the life of the
        // process.
        val appOpenManager = AppOpenManager(this)

        // Ad requests from the listed devices get test ads.
        val configuration =
                RequestConfiguration.Builder().setTestDeviceIds(adMobTestDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)


        // Must run before subscribeToGlobalTopic, which uses FirebaseMessaging.
        FirebaseApp.initializeApp(this);

        subscribeToGlobalTopic()


        Log.e("MyApplication", "asfd")

    }

    /**
     * Property initialisers run during construction, so this list is set before onCreate reads it.
     */
    private val adMobTestDeviceIds = listOf("57AE10B086DBE30BE868DE4782C9F5E9",
            "629DD2CA7238896CB18F76FEDAE73BD1",
            "7953A302BDDE5C21DCBFE6E10030256B",
            "688E88881954FB0393A498D1B582401D",
            "0B7E684337A9942BDA3D9E095607640D",
            "5729751E6F9F32A4DAB0DD2BC87D7E15",
            "CE348B824361DBD37E0A75A69B74064D",
            "B3EEABB8EE11C2BE770B684D95219ECB")

    /**
     * The topic name comes from a string resource, and TopicSubscriptionListener receives the
     * result asynchronously.
     */
    private fun subscribeToGlobalTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic(applicationContext.resources.getString(R.string.topic_global))
                .addOnCompleteListener(TopicSubscriptionListener)
    }
}
