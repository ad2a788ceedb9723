/*
 * Speaks the current time as a chain of short raw audio clips played by a foreground service. Each
 * start refreshes the volume from AppPrefs and shows the ongoing notification. If
 * AlarmScheduler.shouldSpeakNow allows, it reads the clock on a new thread and plays the intro
 * clip. Every finished clip advances the stage counter in onCompletion, which picks the next clip
 * from the default sequence or from the Hindi/Bangla one. Passing the last stage, speaking not
 * being due, or a clip failing to load all end in shutdown, which frees the player, releases the
 * alarm wake lock and stops the service.
 */
package com.zenvodor.talking_clock.talkingClockService

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnPreparedListener
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.main.MainActivity
import com.zenvodor.talking_clock.ui.settings.BaseSettingActivity
import com.zenvodor.talking_clock.utilityPackage.AppPrefs
import com.zenvodor.talking_clock.utilityPackage.ShareUtils
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler
import java.util.Calendar
import kotlin.math.ln

/**
 * Acts as its own MediaPlayer prepared and completion listener, so the clip chain is driven
 * entirely by player callbacks; the BaseSettingActivity volume callback is implemented with an
 * empty body.
 */
class TalkingIntentService : Service(), OnCompletionListener, OnPreparedListener, BaseSettingActivity.VolumeListener {
    private var notificationManager: NotificationManager? = null
    private var settings: AppPrefs? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Position in the clip sequence: 1 is the intro, and onCompletion adds one per finished clip
     * until the stage past the last clip of the chosen sequence ends the service.
     */
    private var stage = 0
    /**
     * Value from 1 to 12 set by readCurrentTime, since a zero hour is mapped to 12.
     */
    private var hour = 0
    private var minute = 0
    /**
     * Holds Calendar.AM or Calendar.PM.
     */
    private var amPm = 0
    /**
     * Player volume from 0 to 1, set in onStartCommand; stays at 1 until a start intent with
     * extras computes a value.
     */
    private var volume = 1f

    /**
     * Shared by both startForeground calls, so a repeated start replaces the same notification
     * instead of adding another.
     */
    private var notificationId: Int = 2

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Builds the ongoing notification the foreground service needs; tapping it opens MainActivity.
     * On Android O and later the builder uses the same channel id that createNotificationChannel
     * registers, so the two ids must match.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun buildNotification(): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = Notification.Builder(this, "channel_id")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Clock is Talking")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setOngoing(true) // Make it persistent while talking
                .setContentIntent(pendingIntent)
            builder.build()
        } else {
            val builder = Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Clock is Talking")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
            builder.build()
        }
        return notification
    }


    override fun onCreate() {
        super.onCreate()
        settings = AppPrefs.getInstance(this)

        createNotificationChannel()
        // On Android O and later a service started with startForegroundService must call
        // startForeground promptly, so it is done here before onStartCommand runs.
        startForeground(notificationId, buildNotification())
    }

    private fun createNotificationChannel() {
        Log.d("talkvolume", "createNotificationChannel: notification")
        // The channel is only created when notificationManager was fetched; below M it stays null,
        // and channels exist only from O anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager = getSystemService(NotificationManager::class.java)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                "channel_id",
                "TalkingIntentService",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager?.createNotificationChannel(serviceChannel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Call shutdown to release wake lock and resources
        shutdown()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            intent.extras?.let {
                // Runs only when the start intent carries extras, as the one from AlarmReceiver
                // does; a sticky restart with a null intent keeps the previous volume. A setting
                // of 0 gives 0 (ln 100 / ln 100 = 1), and 90 gives 0.5 (ln 10 / ln 100), so most
                // of the loudness change sits near the top of the scale.
                val volume = settings?.speakingVolume
                Log.d("talkvolume", "onStartCommand: $volume")
                // Logarithmic mapping of the 0..100 volume setting; 100 (ln 0) gives full volume
                val scaledVolume =
                    (1 - (ln((100 - volume!!).toDouble()) / ln(100.0))).toFloat().coerceAtMost(1f)
                Log.d("talkvolume", "onPrepared: volume $scaledVolume")
                // Kept for each clip's player in onPrepared.
                this.volume = scaledVolume
                // Adjusts a player that may already be speaking from an earlier start.
                mediaPlayer?.setVolume(scaledVolume, scaledVolume)
            }
        }

        if (intent != null) {
            if (intent.extras != null) {
                if (intent.hasExtra("foreground_notification_needed")) {
                    intent.extras?.getBoolean("foreground_notification_needed", false)
                }
            }
        }

        // Ensure notification is showing
        createNotificationChannel()
        // Repeated here because onCreate does not run again when the service is started while
        // already alive.
        startForeground(notificationId, buildNotification())

        // Playback setup runs on a separate thread. When speaking is not due, the service stops at
        // once, which also releases the wake lock taken by the receiver.
        if (AlarmScheduler.shouldSpeakNow(this)) {
            Thread { startAnnouncement(this@TalkingIntentService) }.start()
        } else {
            // Otherwise just stop
            shutdown()
        }
        // START_STICKY lets the system recreate the service with a null intent, which is why both
        // intent blocks above check for null.
        return START_STICKY
    }


    /**
     * Snapshots the time into the hour, minute and amPm fields that every later stage reads, then
     * starts the chain with the intro.
     */
    private fun readCurrentTime() {
        val calendar = Calendar.getInstance()
        hour = calendar[Calendar.HOUR]
        minute = calendar[Calendar.MINUTE]
        amPm = calendar[Calendar.AM_PM]
        // Calendar.HOUR runs 0 to 11, so midnight and noon arrive as 0; for example 00:30 becomes
        // hour 12, minute 30, AM.
        if (hour == 0) {
            hour = 12
        }
        playIntro()
    }

    private fun playIntro() {
        // Stage 1 marks the intro; its completion moves the chain to stage 2.
        stage = 1
        playRawResource(
            ShareUtils.getRawResourceId(this, "intro")
        )
    }

    private fun getAmPmClip(): Int {
        return if (amPm == Calendar.PM) {
            ShareUtils.getRawResourceId(this, "pm")
        } else {
            ShareUtils.getRawResourceId(this, "am")
        }
    }

    /**
     * Branch order decides the greeting. For example, 3 PM hits hour < 4 and gives d_noon, 5 PM
     * gives d_after_noon, 7 PM d_evening and 9 PM d_night. 12 AM (midnight) falls through every
     * test to d_night.
     */
    private fun getDayPeriodClip(hour: Int, amPm: Int): Int {
        return if (amPm == Calendar.PM) {
            if (hour < 4) {
                ShareUtils.getRawResourceId(this, "d_noon")
            } else if (hour == 12) {
                ShareUtils.getRawResourceId(this, "d_noon")
            } else if (hour < 6) {
                ShareUtils.getRawResourceId(this, "d_after_noon")
            } else if (hour < 8) {
                ShareUtils.getRawResourceId(this, "d_evening")
            } else {
                ShareUtils.getRawResourceId(this, "d_night")
            }
        } else {
            if (hour < 4) {
                ShareUtils.getRawResourceId(this, "d_night")
            } else if (hour < 6) {
                ShareUtils.getRawResourceId(this, "d_early_morning")
            } else if (hour < 12) {
                ShareUtils.getRawResourceId(this, "d_morning")
            } else {
                ShareUtils.getRawResourceId(this, "d_night")
            }
        }
    }

    /**
     * Maps 1 to 12 to their spoken clips; any other value plays one second of silence so the chain
     * keeps moving.
     */
    private fun getHourClip(hour: Int): Int {
        return when (hour) {
            1 -> ShareUtils.getRawResourceId(this, "h_one")
            2 -> ShareUtils.getRawResourceId(this, "h_two")
            3 -> ShareUtils.getRawResourceId(this, "h_three")
            4 -> ShareUtils.getRawResourceId(this, "h_four")
            5 -> ShareUtils.getRawResourceId(this, "h_five")
            6 -> ShareUtils.getRawResourceId(this, "h_six")
            7 -> ShareUtils.getRawResourceId(this, "h_seven")
            8 -> ShareUtils.getRawResourceId(this, "h_eight")
            9 -> ShareUtils.getRawResourceId(this, "h_nine")
            10 -> ShareUtils.getRawResourceId(this, "h_ten")
            11 -> ShareUtils.getRawResourceId(this, "h_eleven")
            12 -> ShareUtils.getRawResourceId(this, "h_twelve")
            else -> R.raw.silence1sec
        }
    }

    /**
     * Only quarter hours have minute clips. Minute 0 and all other minutes, such as 20, get one
     * second of silence, so 10:20 is announced with just the hour and period.
     */
    private fun getMinuteClip(minute: Int): Int {
        var clip = R.raw.silence1sec
        when (minute) {
            0 -> {}
            15 -> clip = ShareUtils.getRawResourceId(this, "m_fifteen")
            30 -> clip = ShareUtils.getRawResourceId(this, "m_thirty")
            45 -> clip = ShareUtils.getRawResourceId(this, "m_fourtyfive")
        }
        return clip
    }

    private fun getHourLabelClip(): Int {
        // No hour label on the full hour: minute 0 yields silence, minutes 1 to 59 yield the label
        // clip.
        return if (1 > minute || 59 < minute) {
            R.raw.silence1sec
        } else {
            ShareUtils.getRawResourceId(this, "h_label")
        }
    }

    private fun getMinuteLabelClip(): Int {
        // Same rule as getHourLabelClip: no minute label on the full hour.
        return if (1 > minute || 59 < minute) {
            R.raw.silence1sec
        } else {
            ShareUtils.getRawResourceId(this, "m_label")
        }
    }

    /**
     * After the intro, the default order is hour, minute, then AM/PM. A clip id of 0 from a lookup
     * is replaced by silence, so playback still completes and the stage still advances.
     */
    private fun playDefaultClip(mp: MediaPlayer) {
        var clip = 0
        // Stage 5 ends the sequence.
        when (stage) {
            2 -> clip = getHourClip(hour)
            3 -> clip = getMinuteClip(minute)
            4 -> clip = getAmPmClip()
            // Returns before playRawResource so nothing more is queued after shutdown.
            5 -> { shutdown(); return }
        }
        playRawResource(if (clip == 0) R.raw.silence1sec else clip)
    }

    /**
     * Order for the Hindi and Bangla settings: day period, hour, hour label, minute, minute label,
     * ending at stage 7.
     */
    private fun playLocalizedClip(mp: MediaPlayer) {
        var clip = 0
        when (stage) {
            2 -> clip = getDayPeriodClip(hour, amPm)
            3 -> clip = getHourClip(hour)
            4 -> {
                clip = getHourLabelClip()
                // When the hour label lookup gives 0, the minute clip plays in its place and stage
                // is bumped to 5. The next completion then goes to the minute label at stage 6
                // instead of repeating the minute.
                if (clip == 0) {
                    clip = getMinuteClip(minute)
                    stage++
                }
            }

            5 -> clip = getMinuteClip(minute)
            6 -> clip = getMinuteLabelClip()
            7 -> { shutdown(); return }
        }
        playRawResource(if (clip == 0) R.raw.silence1sec else clip)
    }

    /**
     * Common exit for every path. It frees the player, releases the wake lock AlarmReceiver
     * acquired so the device can sleep, removes the notification and stops the service. A second
     * call, as from onDestroy after stopSelf, finds mediaPlayer null and skips the player part.
     */
    private fun shutdown() {
        if (mediaPlayer != null) {
            stopPlayer()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        AlarmWakeLock.release()
        stopForeground(true)
        stopSelf()
    }

    /**
     * One player is reused for every clip: it is created once, re-registered with this service as
     * listener and reset before each new data source. Playback begins only in onPrepared after
     * prepareAsync finishes. If setting the source or preparing throws, the descriptor is closed
     * and the announcement ends through shutdown.
     */
    private fun playRawResource(resId: Int): Boolean {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }
        mediaPlayer?.setOnPreparedListener(this@TalkingIntentService)
        mediaPlayer?.setOnCompletionListener(this@TalkingIntentService)
        mediaPlayer?.reset()
        val assetFd = applicationContext.resources.openRawResourceFd(resId)
        if (assetFd == null) {
            return false
        }
        // USAGE_ALARM, or STREAM_ALARM before Lollipop, plays the speech at alarm volume rather
        // than media volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer?.setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
        } else {
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_ALARM)
        }
        try {
            mediaPlayer?.setDataSource(
                assetFd.fileDescriptor,
                assetFd.startOffset,
                assetFd.length
            )
            // The descriptor can be closed once setDataSource has returned.
            assetFd.close()
            mediaPlayer?.prepareAsync()
            return true
        } catch (e: Exception) {
            assetFd.close()
            shutdown()
            return true
        }
    }

    private fun stopPlayer() {
        if (mediaPlayer == null) {
            return
        }
        // Only a playing player is stopped; shutdown releases it in either case.
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
    }

    /**
     * Each finished clip resets the player and advances stage. The next clip comes from the
     * localized sequence when the language setting is Hindi or Bangla, in English or native
     * script. Any other value, or null settings, uses the default sequence.
     */
    override fun onCompletion(mp: MediaPlayer) {
        mediaPlayer?.reset()
        stage++
        when (settings?.speakingLanguage) {
            "Hindi", "Bangla", "বাংলা", "হিন্দি" -> playLocalizedClip(mp)
            else -> playDefaultClip(mp)
        }
    }

    /**
     * Start happens here rather than in playRawResource because prepareAsync returns before the
     * clip is ready.
     */
    override fun onPrepared(mp: MediaPlayer) {
        mediaPlayer?.setVolume(volume, volume)
        mediaPlayer?.start()
    }

    override fun onVolumeChanged(volume: Int) {
    }

    companion object {
        /**
         * Entry point for the worker thread started in onStartCommand; reading the time begins the
         * clip chain.
         */
        fun startAnnouncement(service: TalkingIntentService) {
            service.readCurrentTime()
        }
    }
}
