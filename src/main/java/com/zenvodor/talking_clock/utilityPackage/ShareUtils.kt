/*
 * Helpers for opening links, sharing text and looking up language-specific raw resources.
 * getRawResourceId is the one tied to settings: it reads speakingLanguage from AppPrefs and picks
 * a resource variant by a name suffix.
 */
package com.zenvodor.talking_clock.utilityPackage

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.Toast

import java.util.Locale

object ShareUtils {
    /**
     * The Bengali-script and English names map to the same suffix; any other value, including
     * null, gives no suffix.
     */
    private fun getLanguageSuffix(lang: String?): String {
        var suf = ""
        when (lang) {
            "হিন্দি", "Hindi" -> {
                suf = "_hn"
            }
            "বাংলা", "Bangla" -> {
                suf = "_bn"
            }
        }
        return suf
    }

    @JvmStatic
    fun buildFacebookIntent(context: Context, pm: PackageManager, url: String): Intent {
        var pageURL = url
        try {
            val applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0)
            if (applicationInfo.enabled) {
                pageURL = "fb://facewebmodal/f?href=$pageURL"
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
            Toast.makeText(context, "Please Install Facebook!", Toast.LENGTH_SHORT).show()
        } catch (ignored: Exception) {
        }
        return Intent(Intent.ACTION_VIEW, Uri.parse(pageURL))
    }

    fun setPackageByName(context: Context, intent: Intent, appName: String?) {
        val infos = context.packageManager.queryIntentActivities(intent, 0)
        for (info in infos) {
            // Only the package name is lowercased, so appName must be lowercase to match. The
            // first matching activity wins, and when nothing matches the intent is left unchanged.
            if (info.activityInfo.packageName.lowercase(Locale.ROOT).contains(appName!!)) {
                intent.setPackage(info.activityInfo.packageName)
                return
            }
        }
    }

    fun getRawResourceId(context: Context, name: String): Int {
        val resName = name + getLanguageSuffix(AppPrefs.getInstance(context).speakingLanguage)
        Log.e("name=$resName", "id" + context.resources.getIdentifier(resName, "raw", context.applicationContext.packageName))
        // getIdentifier returns 0 when no raw resource has that name, for example when the
        // suffixed variant does not exist.
        return context.resources.getIdentifier(resName, "raw", context.applicationContext.packageName)
    }

    fun shareText(text: String?, chooserTitle: String?, context: Context) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        sendIntent.type = "text/plain"
        val shareIntent = Intent.createChooser(sendIntent, chooserTitle)
        Log.e("share", chooserTitle!!)
        context.startActivity(shareIntent)
    }
}
