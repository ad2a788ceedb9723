/*
 * Holds the main screen's logic. Each action method does its own side work (updating preferences,
 * registering a notification channel or starting a share intent) and then sends a matching Event
 * into a channel. The screen collects that channel through events. The back-press counter and the
 * Xiaomi dialog flag are read from and written to AppPreferences. Events are sent from
 * viewModelScope, so pending sends are cancelled once the view model is cleared.
 */
package com.zenvodor.talking_clock.ui.main

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.pref.AppPreferences
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.utilityPackage.ShareUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application, private val sharedPref: AppPreferences) :
    AndroidViewModel(application) {
    /**
     * A default Channel is a rendezvous channel: each send suspends until the collector of events
     * takes the event. receiveAsFlow gives each event to one collector only, so events are never
     * replayed.
     */
    private val eventChannel = Channel<Event>()
    val events = eventChannel.receiveAsFlow()
    private val appContext = application.applicationContext

    fun checkIsDialogAvailable() {
        // The stored counter is incremented before the check. For example, a stored 2 becomes 3
        // and sends Dismissed, while a stored 3 becomes 4 and sends ShowDialog.
        val clickCount = sharedPref.backPressedClick + 1
        sharedPref.backPressedClick = clickCount
        // Every third call asks for a rating; the others show the exit dialog.
        if (clickCount % 3 == 0) {
            viewModelScope.launch {
                eventChannel.send(Event.Dismissed)
            }
        } else {
            viewModelScope.launch {
                eventChannel.send(Event.ShowDialog)
            }
        }

    }

    /**
     * True only when the manufacturer string exactly equals the R.string.Xiaomi resource and the
     * stored flag is still false. Calling saveXiaomiDialogVal(true) turns it off.
     */
    fun shouldShowXiaomiDialog(): Boolean {
        return (Build.MANUFACTURER == appContext.getString(R.string.Xiaomi)
                && !sharedPref.xiaomiDialogVal)
    }


        fun notifications(context: Context) {
            Log.d("notification", "notifications: called")

            // Set up the app's notification channel if using Android 8.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists does not add a second channel,
                // so repeated calls keep one channel.
                val channelId = "channel_id"
                val channelName = context.getString(R.string.channel_name)
                val channelDescription = context.getString(R.string.channel_desc)
                val channelImportance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel =
                    NotificationChannel(channelId, channelName, channelImportance)
                notificationChannel.description = channelDescription

                context.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(notificationChannel)
            }
            viewModelScope.launch {
                eventChannel.send(Event.Notifications)
            }
        }

        fun saveXiaomiDialogVal(value: Boolean) {
            sharedPref.xiaomiDialogVal = value
        }

        fun shareOnGoogle(context: Context) {
            Log.d("shareOnGoogle", "shareOnGoogle: called")

            // Any exception from setting the package or starting the activity is only printed. The
            // ShareGoogle event below is sent either way.
            try {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                val msg = "https://play.google.com/store/apps/details?id=com.zenvodor.talking_clock"
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg)
                ShareUtils.setPackageByName(
                    context,
                    sendIntent, "com.google.android.apps.plus")
                context.startActivity(sendIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            viewModelScope.launch {
                eventChannel.send(Event.ShareGoogle)
            }

        }

        sealed class Event {
            object Dismissed : Event()
            object ShowDialog : Event()
            data class Error(val error: String?) : Event()
            object Notifications : Event()
            object ShareGoogle : Event()
        }
}
