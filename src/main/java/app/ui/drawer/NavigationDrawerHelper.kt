package app.ui.drawer

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.WebViewActivity
import com.zenvodor.talking_clock.ui.main.MainActivity
import com.zenvodor.talking_clock.utilityPackage.ShareUtils
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import h.e.c.c

/**
 * Builds the side drawer and sends item clicks to the activity by item id. setUp must run before
 * the other methods do anything.
 */
class NavigationDrawerHelper {

    private var activity: Activity? = null
    private var drawer: c? = null
    private var listener: DrawerListener? = null
    private var preferences: SharedPreferences? = null

    private fun showShareDialog(context: Context) {
        // Does nothing before setUp has stored an activity.
        if (this.activity == null)
            return
        val bottomSheetDialog = Dialog(context)
        bottomSheetDialog.setContentView(R.layout.custom_share_dialog)
        val window = bottomSheetDialog.window
        if (window != null) {
            bottomSheetDialog.window?.setDimAmount(0.9f)
        }
        // trimIndent strips the leading newline and the indentation, leaving the share text and
        // the store link on separate lines.
        val fbPostUrl = ("\n            " + context.getString(R.string.share_text) +
                "\n            http://play.google.com/store/apps/details?id=com.zenvodor.talking_clock\n            ").trimIndent()
        (bottomSheetDialog.findViewById<View>(R.id.facebook) as ImageView).setOnClickListener {
            Log.d("shareOnFB", "openDialog: called")
            listener?.onShareFacebook(fbPostUrl)
        }
        val iv = bottomSheetDialog.findViewById<View>(R.id.share_other) as ImageView
        bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        iv.setOnClickListener {
            listener?.onShareOther(fbPostUrl, context.getString(R.string.label_share_with_friends))
        }
        bottomSheetDialog.show()
    }


    /**
     * Clears the "reloaded" flag and restarts MainActivity in a fresh task. CLEAR_TASK removes
     * every existing activity.
     */
    private fun restartMainActivity() {
        val edit = this.preferences?.edit()
        edit?.putBoolean("reloaded", false)
        edit?.apply()
        val intent = Intent()
        this.activity?.let { intent.setClass(it, MainActivity::class.java) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // This assignment replaces the flags added just above.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.activity?.startActivity(intent)
    }

    private fun saveBengaliFlag(enabled: Boolean) {
        val edit = this.preferences?.edit()
        edit?.putBoolean("bengali", enabled)
        edit?.apply()
    }

    fun closeDrawer() {
        if (this.drawer != null) {
            // The drawer is closed only when j() reports false.
            val isDrawerOpen = this.drawer!!.j()
            if (this.drawer != null && !isDrawerOpen && this.drawer != null) {
                this.drawer?.k()
            }
        }
    }

    /**
     * baseActivity must implement DrawerListener and be a MainActivity, or the casts throw
     * ClassCastException.
     */
    fun setUp(baseActivity: Activity) {
        val context: Context = baseActivity
        this.listener = baseActivity as DrawerListener
        val toolbar = (baseActivity as MainActivity).findViewById<Toolbar>(R.id.toolbar)
        this.activity = baseActivity
        // Language flags live in the "language2" preference file, which saveBengaliFlag and
        // restartMainActivity read.
        this.preferences = this.activity?.getSharedPreferences("language2", Context.MODE_PRIVATE)

        val headerResult = h.e.c.b()
                .p(this.activity!!)
                .q(R.drawable.navigation_images)
                .c()


        val drawerBuilder = h.e.c.d()
                .p(baseActivity)
                .n(headerResult)
                .w(false)
                .v(false)
                .r(true)
                .t(55L)
                .u(g.h.e.a.d(baseActivity, R.color.drawerColor))

        // The ids given to l() are the ones the click handler matches: 3 share, 6 rate, 8
        // Facebook, 7 other apps, 22 privacy policy.
        val drawerItems = arrayOf(h.e.c.s.i_2()
                .Q(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .P(this.activity?.getString(R.string.share))
                .l(3)
                .M(GoogleMaterial.a.gmd_share)
                .N(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .v(false) as h.e.c.s.m.a<Any, RecyclerView.d0>, h.e.c.s.i_2()
                .Q(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .P(this.activity?.getString(R.string.rate))
                .l(6)
                .M(GoogleMaterial.a.gmd_rate_review)
                .N(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .v(false) as h.e.c.s.m.a<Any, RecyclerView.d0>, h.e.c.s.i_2()
                .Q(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .P(this.activity?.getString(R.string.like_fb_page))
                .l(8)
                .M(GoogleMaterial.a.gmd_thumb_up)
                .N(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .v(false) as h.e.c.s.m.a<Any, RecyclerView.d0>, h.e.c.s.l_2()
                as h.e.c.s.m.a<Any, RecyclerView.d0>, h.e.c.s.i_2()
                .Q(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .P(this.activity?.getString(R.string.find_our_apps))
                .l(7)
                .M(GoogleMaterial.a.gmd_android)
                .N(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .v(false) as h.e.c.s.m.a<Any, RecyclerView.d0>, h.e.c.s.i_2()
                .Q(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .P(this.activity?.getString(R.string.privacy_policy))
                .l(22)
                .M(GoogleMaterial.a.gmd_announcement)
                .N(g.h.e.a.d(baseActivity, R.color.drawerTextColor))
                .v(false) as h.e.c.s.m.a<Any, RecyclerView.d0>)
        drawerBuilder.a(*drawerItems)
        drawerBuilder.s(object : c.a {
            // Returning false on every path leaves the library's default click handling in place.
            override fun a(view: View?, position: Int, iDrawerItem: h.e.c.s.m.a<Any, RecyclerView.d0>?): Boolean {
                if (iDrawerItem != null) {
                    if (iDrawerItem.c() == 6L) {
                        listener?.onRateApp()
                    }
                    if (iDrawerItem.c() == 8L) {
                        val intent = ShareUtils.buildFacebookIntent(context,context.packageManager,context.getString(R.string.facebook_page))
                        try {
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Tries the market: scheme first and falls back to the web store page when no
                    // app handles it.
                    if (iDrawerItem.c() == 7L) {
                        try {
                            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:" + context.getString(R.string.store_name))))
                        } catch (e: ActivityNotFoundException) {
                            // This fallback is not guarded, so it throws if no browser is present.
                            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.zenvodor.talking_clock")))
                        }

                    }
                    if (iDrawerItem.c() == 3L) {
                        showShareDialog(context)
                    }
                    // Ids 18, 41 and 42 are never assigned to any item built above, so these
                    // branches only run for items added elsewhere.
                    if (iDrawerItem.c() == 18L) {
                        try {
                            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(context.resources.getString(R.string.crosspromo_app_url))))
                        } catch (e2: ActivityNotFoundException) {
                            e2.printStackTrace()
                        }

                    }
                    if (iDrawerItem.c() == 41L) {
                        saveBengaliFlag(true)
                        restartMainActivity()
                    }
                    // The else branch pairs only with the id 42 check, so id 22 is reached only
                    // when the id is not 42.
                    if (iDrawerItem.c() == 42L) {
                        saveBengaliFlag(false)
                        restartMainActivity()
                    } else {
                        if (iDrawerItem.c() == 22L) {
                            context.startActivity(Intent(context, WebViewActivity::class.java))
                        }
                    }
                }
                return false
            }
        })
        // The drawer exists only after b() runs, and closeDrawer does nothing before this.
        this.drawer = drawerBuilder.b()
        val mRecyclerList = drawer?.g()
        mRecyclerList?.setVerticalScrollBarEnabled(false)

    }

    interface DrawerListener {
        fun onRateApp()
        fun onShareFacebook(linkName: String)
        fun onShareOther(linkName: String, dialogTitle: String)
    }
}
