/*
 * Builds and drives the side navigation drawer with the MaterialDrawer library. setUp must be
 * called first, with an activity that implements DrawerListener; after that, toggleDrawer opens or
 * closes the drawer. Item clicks are routed by identifier: to the listener (rate, share), to
 * outside intents (Facebook page, store, web links) or to in-app screens. Sharing goes through a
 * custom dialog whose two icons pass the same text to the listener. A language flag in the
 * language2 preferences can be switched, after which MainActivity restarts in a cleared task.
 */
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
import androidx.core.content.ContextCompat
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class NavigationDrawerHelper {

    /**
     * All four fields stay null until setUp runs. The other methods read them through null checks
     * or safe calls, so calling them earlier does nothing.
     */
    private var activity: Activity? = null
    private var drawer: Drawer? = null
    private var listener: DrawerListener? = null
    private var preferences: SharedPreferences? = null

    /**
     * Shows a dialog from custom_share_dialog with a dimmed backdrop and a transparent window
     * background. Its Facebook and other-apps icons both hand the same share text to the listener;
     * the text is built once per dialog.
     */
    private fun showShareDialog(context: Context) {
        if (this.activity == null)
            return
        val bottomSheetDialog = Dialog(context)
        bottomSheetDialog.setContentView(R.layout.custom_share_dialog)
        val window = bottomSheetDialog.window
        // The dim amount of 0.9 makes the screen behind the dialog almost dark.
        if (window != null) {
            bottomSheetDialog.window?.setDimAmount(0.9f)
        }
        // If share_text is a single line, trimIndent drops the blank first and last lines and the
        // common 12-space indent. The result is the share text, a newline, then the store link.
        val fbPostUrl = ("\n            " + context.getString(R.string.share_text) +
                "\n            http://play.google.com/store/apps/details?id=com.zenvodor.talking_clock\n            ").trimIndent()
        bottomSheetDialog.findViewById<ImageView>(R.id.facebook).setOnClickListener {
            Log.d("shareOnFB", "openDialog: called")
            listener?.onShareFacebook(fbPostUrl)
        }
        val shareOtherButton: ImageView = bottomSheetDialog.findViewById(R.id.share_other)
        bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        shareOtherButton.setOnClickListener {
            // The chooser title comes from label_share_with_friends, while the body is the same
            // text the Facebook icon sends.
            listener?.onShareOther(fbPostUrl, context.getString(R.string.label_share_with_friends))
        }
        bottomSheetDialog.show()
    }


    /**
     * Relaunches MainActivity in a fresh task after resetting the reloaded flag. Both steps are
     * skipped through the null-safe calls if setUp has not run.
     */
    private fun restartMainActivity() {
        val edit = this.preferences?.edit()
        edit?.putBoolean("reloaded", false)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the restarted activity in this process already sees the new value.
        edit?.apply()
        val intent = Intent()
        // With no activity the intent gets no component, but startActivity below is then skipped
        // as well.
        this.activity?.let { intent.setClass(it, MainActivity::class.java) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // This assignment replaces the flags added above. The result is NEW_TASK plus CLEAR_TASK,
        // which clears the current task so MainActivity starts as its new root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.activity?.startActivity(intent)
    }

    /**
     * Stores the bengali flag in the language2 preferences. Callers restart MainActivity right
     * after, so the new value takes effect on relaunch.
     */
    private fun saveBengaliFlag(enabled: Boolean) {
        val edit = this.preferences?.edit()
        edit?.putBoolean("bengali", enabled)
        edit?.apply()
    }

    fun toggleDrawer() {
        if (this.drawer != null) {
            // An open drawer is closed; a closed one is opened.
            val isDrawerOpen = this.drawer!!.isDrawerOpen()
            // Opens only when the drawer reports it is closed; otherwise it closes.
            if (this.drawer != null && !isDrawerOpen && this.drawer != null) {
                this.drawer?.openDrawer()
            } else {
                this.drawer?.closeDrawer()
            }
        }
    }

    /**
     * baseActivity must implement DrawerListener, or the cast throws ClassCastException.
     */
    fun setUp(baseActivity: Activity) {
        val context: Context = baseActivity
        this.listener = baseActivity as DrawerListener
        val toolbar = baseActivity.findViewById<Toolbar>(R.id.toolbar)
        this.activity = baseActivity
        // All flags this helper reads or writes live in the private language2 preferences file.
        this.preferences = this.activity?.getSharedPreferences("language2", Context.MODE_PRIVATE)

        // activity was assigned just above, so the !! cannot fail here. The header only shows the
        // navigation_images background.
        val headerResult = AccountHeaderBuilder()
                .withActivity(this.activity!!)
                .withHeaderBackground(R.drawable.navigation_images)
                .build()


        // The drawer sits below an opaque status bar and above an opaque navigation bar, and its
        // slider uses drawerColor.
        val drawerBuilder = DrawerBuilder()
                .withActivity(baseActivity)
                .withAccountHeader(headerResult)
                .withTranslucentStatusBar(false)
                .withTranslucentNavigationBar(false)
                .withDisplayBelowStatusBar(true)
                .withSelectedItem(55L)
                .withSliderBackgroundColor(ContextCompat.getColor(baseActivity, R.color.drawerColor))

        // The ids given to withIdentifier() are the ones the click handler matches: 3 share, 6 rate, 8
        // Facebook, 7 other apps, 22 privacy policy.
        val drawerItems = arrayOf(PrimaryDrawerItem()
                .withTextColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withName(this.activity?.getString(R.string.share))
                .withIdentifier(3)
                .withIcon(GoogleMaterial.Icon.gmd_share)
                .withIconColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withSelectable(false) as IDrawerItem<Any, RecyclerView.ViewHolder>, PrimaryDrawerItem()
                .withTextColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withName(this.activity?.getString(R.string.rate))
                .withIdentifier(6)
                .withIcon(GoogleMaterial.Icon.gmd_rate_review)
                .withIconColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withSelectable(false) as IDrawerItem<Any, RecyclerView.ViewHolder>, PrimaryDrawerItem()
                .withTextColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withName(this.activity?.getString(R.string.like_fb_page))
                .withIdentifier(8)
                .withIcon(GoogleMaterial.Icon.gmd_thumb_up)
                .withIconColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withSelectable(false) as IDrawerItem<Any, RecyclerView.ViewHolder>, DividerDrawerItem()
                as IDrawerItem<Any, RecyclerView.ViewHolder>, PrimaryDrawerItem()
                .withTextColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withName(this.activity?.getString(R.string.find_our_apps))
                .withIdentifier(7)
                .withIcon(GoogleMaterial.Icon.gmd_android)
                .withIconColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withSelectable(false) as IDrawerItem<Any, RecyclerView.ViewHolder>, PrimaryDrawerItem()
                .withTextColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withName(this.activity?.getString(R.string.privacy_policy))
                .withIdentifier(22)
                .withIcon(GoogleMaterial.Icon.gmd_announcement)
                .withIconColor(ContextCompat.getColor(baseActivity, R.color.drawerTextColor))
                .withSelectable(false) as IDrawerItem<Any, RecyclerView.ViewHolder>)
        // The spread operator passes the array as varargs. Array order is drawer order: share,
        // rate, Facebook, divider, other apps, privacy policy.
        drawerBuilder.addDrawerItems(*drawerItems)
        // Identifiers are Long, so each test compares against a Long literal. The tests are
        // separate ifs, but an item has one identifier, so a click runs one action.
        drawerBuilder.withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
            override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>?): Boolean {
                // A click with no item does nothing.
                if (drawerItem != null) {
                    if (drawerItem.identifier == 6L) {
                        listener?.onRateApp()
                    }
                    if (drawerItem.identifier == 8L) {
                        // ShareUtils builds the Facebook page intent. Any exception from launching
                        // it is printed and ignored, so the drawer stays usable.
                        val intent = ShareUtils.buildFacebookIntent(context,context.packageManager,context.getString(R.string.facebook_page))
                        try {
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (drawerItem.identifier == 7L) {
                        try {
                            // The market scheme opens a store search for the publisher named in
                            // store_name. If no app handles it, ActivityNotFoundException switches
                            // to the https details page for this app's own package.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + context.getString(R.string.store_name))))
                        } catch (e: ActivityNotFoundException) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenvodor.talking_clock")))
                        }

                    }
                    if (drawerItem.identifier == 3L) {
                        showShareDialog(context)
                    }
                    // Identifier 18 opens crosspromo_app_url; if nothing can handle it, the error
                    // is only printed.
                    if (drawerItem.identifier == 18L) {
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.resources.getString(R.string.crosspromo_app_url))))
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }

                    }
                    // Identifier 41 saves bengali as true and identifier 42 saves false. Each then
                    // restarts MainActivity so the choice takes effect.
                    if (drawerItem.identifier == 41L) {
                        saveBengaliFlag(true)
                        restartMainActivity()
                    }
                    if (drawerItem.identifier == 42L) {
                        saveBengaliFlag(false)
                        restartMainActivity()
                    } else {
                        if (drawerItem.identifier == 22L) {
                            context.startActivity(Intent(context, WebViewActivity::class.java))
                        }
                    }
                }
                // Returning false marks the click as not consumed, so the drawer's default
                // handling still applies.
                return false
            }
        })
        // The drawer exists only after build() runs, and toggleDrawer does nothing before this.
        this.drawer = drawerBuilder.build()
        // Hides the scrollbar of the drawer's item list. The safe calls skip it if the library
        // exposes no list.
        drawer?.recyclerView?.setVerticalScrollBarEnabled(false)

    }

    /**
     * Implemented by the activity given to setUp. Rate and both share paths are handed to it, and
     * both share methods receive the text built in showShareDialog.
     */
    interface DrawerListener {
        fun onRateApp()
        fun onShareFacebook(linkName: String)
        fun onShareOther(text: String, chooserTitle: String)
    }
}
