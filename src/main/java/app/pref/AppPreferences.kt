/*
 * Wraps one private SharedPreferences file with typed properties for auth values, the
 * cross-promotion cache, a back-press counter and a dialog flag. Each getter reads straight from
 * the file with a default, and each setter writes a single key with apply(). CrossRepository uses
 * the promotion properties as its cache.
 */
package app.pref

import android.content.Context
import android.content.SharedPreferences

class AppPreferences constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "MY_DEFAULT_SHARED_PREF",
        Context.MODE_PRIVATE
    )

    /**
     * Changing any key string orphans values already saved under the old one.
     */
    private object Keys {
        const val AUTH_TOKEN = "_auth_token"
        const val AUTH_TOKEN_TYPE = "_auth_token_type"
        const val SAVE_LAST_CROSS_PROMOTION_SAVES_TIME = "SAVE_LAST_CROSS_PROMOTION_SAVES_TIME"
        const val CROSS_PROMOTION_LIST = "CROSS_PROMOTION_LIST"
        const val CROSS_PROMOTION_REMAINING_TIME_LIST = "CROSS_PROMOTION_REMAINING_TIME_LIST"
        const val CROSS_PROMOTION_REMAINING_TIME_LIST_IN_LOCAL = "CROSS_PROMOTION_REMAINING_TIME_LIST_IN_LOCAL"
        const val BACK_PRESSED_CLICK = "BACK_PRESSED_CLICK"
        const val IS_XIAOMI_DIALOG_VAL = "XIA0MI_DIALOG_VAL"
    }

    // set backPressed click
     var backPressedClick: Int
        get() = prefs.getInt(Keys.BACK_PRESSED_CLICK, 0)
        set(value) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a following get sees the new value.
            prefs.edit().putInt(Keys.BACK_PRESSED_CLICK, value).apply()
        }
    // set cross promotion list
    var crossPromotionList: String?
        get() = prefs.getString(Keys.CROSS_PROMOTION_LIST, null)
        set(value) {
            prefs.edit().putString(Keys.CROSS_PROMOTION_LIST, value).apply()
        }
    // set cross promotion remaining time list
    var crossPromotionRemainingTimeList: String?
        get() = prefs.getString(Keys.CROSS_PROMOTION_REMAINING_TIME_LIST, null)
        set(value) {
           prefs.edit().putString(Keys.CROSS_PROMOTION_REMAINING_TIME_LIST,value).apply()
        }
    // set cross promotion remaining time list in local
    var crossPromotionRemainingTimeListInLocal: String?
        get() = prefs.getString(Keys.CROSS_PROMOTION_REMAINING_TIME_LIST_IN_LOCAL, null)
        set(value) {
            prefs.edit().putString(Keys.CROSS_PROMOTION_REMAINING_TIME_LIST_IN_LOCAL,value).apply()
        }
    // set xia0mi dialog bool val
    var xiaomiDialogVal: Boolean
        get() = prefs.getBoolean(Keys.IS_XIAOMI_DIALOG_VAL, false)
        set(value) {
            prefs.edit().putBoolean(Keys.IS_XIAOMI_DIALOG_VAL, value).apply()
        }

    // set and get last cross promotion saves time
    var lastCrossPromotionSavesTime: String?
        get() = prefs.getString(Keys.SAVE_LAST_CROSS_PROMOTION_SAVES_TIME, null)
        set(value) {
            prefs.edit()
                .putString(Keys.SAVE_LAST_CROSS_PROMOTION_SAVES_TIME, value).apply()
        }

    /**
     * Read-only here: this class has no setter for either auth value, and both return null when
     * unset.
     */
    val authToken: String?
        get() {
            return prefs.getString(Keys.AUTH_TOKEN, null)
        }
    val authTokenType: String?
        get() {
            return prefs.getString(Keys.AUTH_TOKEN_TYPE, null)
        }
}
