/*
 * Handles incoming push messages. Each one first reschedules the next spoken-time alarm, then
 * posts a notification that opens MainActivity and passes along the message's data value under key
 * "1". On O and later the notification channel is created before posting, and the builder uses the
 * same channel id.
 */
package com.zenvodor.talking_clock.utilityPackage

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.main.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class Firebase : FirebaseMessagingService() {
    private var notificationManager: NotificationManager? = null
    /**
     * A fixed id means each new notification replaces the one already shown.
     */
    private val notificationId = 9

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AlarmScheduler.scheduleNextSpeak(this)
        // getSystemService(Class) needs M, so below M the field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager = getSystemService(NotificationManager::class.java)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later it is this channel's low importance, not setSound, that decides how
            // the notification sounds.
            val notificationChannel = NotificationChannel("channel_id", "TalkingIntentService", NotificationManager.IMPORTANCE_LOW)
            notificationManager?.createNotificationChannel(notificationChannel)
        }
        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body
        val name = remoteMessage.data["1"]
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("1", name)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 and FLAG_CANCEL_CURRENT mean each new notification replaces the previous
        // pending intent, extras included; FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, "channel_id")
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setAutoCancel(true)
        builder.setSound(defaultSoundUri)
        builder.setContentIntent(pendingIntent)
        // Posting uses a separate NOTIFICATION_SERVICE lookup, which works on every API level.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Each new registration token is logged and then passed to storeToken.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("fcm", "onNewToken: $token")
        storeToken(token)
    }

    private fun storeToken(token: String) {
    }
}
