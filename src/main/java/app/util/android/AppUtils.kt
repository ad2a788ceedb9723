/*
 * Stateless helpers that an Activity or Context calls directly: pixel conversion, a two-step
 * connectivity check, image loading from resources, and launching activities, broadcasts, store
 * pages and URLs. Most launch helpers wrap startActivity or sendBroadcast and swallow
 * ActivityNotFoundException with a stack trace, so a missing target leaves the screen unchanged.
 * The settings and alarm helpers delegate to startActivityOf and sendBroadcastToReceiver, which
 * add FLAG_ACTIVITY_NEW_TASK to their intents.
 */
package app.util.android

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.settings.BaseSettingActivity
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever

object AppUtils {
  fun dpToPx(dp: Int) : Int {
    // Uses the system display density and truncates the result: 3 dp at density 2.75 gives 8.25,
    // returned as 8.
    return (dp * Resources.getSystem().displayMetrics.density).toInt();
  }

  fun isNetworkConnected(context: Context): Boolean {
    var isConnected = false // Initial Value
    val connectivity: ConnectivityManager

    try {
      connectivity = context
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val activeNetwork = connectivity.activeNetworkInfo
      // Counts a network that is still connecting as connected, and an early true skips the Wi-Fi
      // check.
      isConnected = activeNetwork?.isConnectedOrConnecting == true
      if (isConnected) return isConnected
    } catch (e: Exception) {
      e.message?.let { Log.e("Network Avail Error", it) }
      // If the connectivity service cannot be reached, the check ends as offline.
      return false
    }

    try {
      val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

      val info: NetworkInfo? =
        connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
      val state: NetworkInfo.State? = info?.getState()

      // Requires Wi-Fi to be switched on and the Wi-Fi network state to be named CONNECTED. A null
      // info turns into the string "null", so the result is false.
      isConnected = wifiManager.isWifiEnabled &&
        state.toString().equals("CONNECTED", ignoreCase = true)

      return isConnected
    } catch (e: Exception) {
      e.message?.let { Log.e("Network Avail Error", it) }
    }

    // Reached only when the second check throws. isConnected is still false here, because the
    // first step returns early when it is true.
    return isConnected
  }

  fun setImageDrawableFromRes(imageView: ImageView, context: Context, resource: Int) {
    val drawable = ContextCompat.getDrawable(context, resource)
    imageView.setImageDrawable(drawable)
  }

  /**
   * Delivers an explicit broadcast to the receiver class passed as receiverClass.
   */
  fun sendBroadcastToReceiver(activity: Activity, receiverClass: Class<*>?) {
    try {
      val intent = Intent(activity, receiverClass)
      // The intent names the receiver class, so only that component receives the broadcast.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      activity.sendBroadcast(intent)
    } catch (nf: ActivityNotFoundException) {
      nf.printStackTrace()
    }
  }

  fun openMiuiPermissionEditor(activity: Activity) {
    try {
      // Targets a fixed permission-editor activity in another package and passes this app's
      // package name. On a device without that activity, the call only logs the exception.
      val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
      intent.setClassName(
        "com.miui.securitycenter",
        "com.miui.permcenter.permissions" + ".PermissionsEditorActivity"
      )
      intent.putExtra("extra_pkgname", activity.packageName)
      activity.startActivity(intent)
    } catch (nf: ActivityNotFoundException) {
      nf.printStackTrace()
    }

  }

  fun openMiuiHiddenApps(activity: Activity) {
    try {
      val intent = Intent()
      // Names a fixed component in another package and passes both this app's package name and its
      // app_name label.
      intent.component = ComponentName(
        "com.miui.powerkeeper",
        "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
      )
      intent.putExtra("package_name", activity.packageName)
      intent.putExtra("package_label", activity.getText(R.string.app_name))
      activity.startActivity(intent)
    } catch (nf: ActivityNotFoundException) {
      nf.printStackTrace()
    }

  }

  fun startActivityOf(activity: Activity, activityClass: Class<*>?) {
    try {
      val intent = Intent(activity, activityClass)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      activity.startActivity(intent)
    } catch (nf: ActivityNotFoundException) {
      nf.printStackTrace()
    }

  }

  fun openStoreForPackage(activity: Activity) {
    try {

      val extras = activity.intent.extras
      // The target package comes from the launching intent's extras under key "1". Without it,
      // nothing opens.
      val packageName = extras!!.get("1") as String?
      if (packageName != null)
        try {
          activity.startActivity(
            Intent(
              Intent.ACTION_VIEW,
              Uri.parse("market://details?id=$packageName")
            ).addFlags(
              Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
          )
        } catch (anfe: ActivityNotFoundException) {
          // Falls back to the web store page when no app handles the market scheme. If that fails
          // too, the outer catch logs it.
          activity.startActivity(
            Intent(
              Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?" +
                  "id=$packageName"
              )
            )
          )
        }
    } catch (nf: ActivityNotFoundException) {
      nf.printStackTrace()
    }

  }

  fun startBaseSettingActivity(activity: Activity) {
    startActivityOf(activity, BaseSettingActivity::class.java)
  }

  /**
   * Sends a broadcast to the alarm service broadcast receiver.
   * @param activity Current work-on Activity.
   */
  fun sendAlarmServiceBroadcast(activity: Activity) {
    sendBroadcastToReceiver(activity, AlarmServiceBroadcastReciever::class.java)
  }

  fun openUrl(activity: Activity, url: String) {
    try {
      activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
      // Tells the user when no app can open the URL, instead of failing silently.
      Toast.makeText(
        activity,
        "No application can handle this " + "request.",
        Toast.LENGTH_LONG
      ).show()
    }

  }

  fun startSettingsActivity(activity: Activity) {
    // Same target and flags as startBaseSettingActivity.
    startActivityOf(activity, BaseSettingActivity::class.java)
  }
}
