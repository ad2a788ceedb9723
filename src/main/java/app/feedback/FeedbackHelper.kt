/*
 * Runs an in-app rating flow: openRatingDialog shows a rating dialog, and its result comes back
 * through onRatingSelected. A rating at or above the threshold opens the store listing and fires
 * the finish callback. A lower rating shows a feedback dialog, and a feedback result of type 2
 * opens a mail chooser and fires the callback. Builder gathers the settings, and build checks for
 * a mail address before it constructs the helper.
 */
package app.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

class FeedbackHelper private constructor(
    builder: Builder,
) : RatingDialogFragment.RatingListener, FeedbackDialogFragment.FeedbackListener {

    private val activity = builder.activity
    private val enabled = builder.enabled
    private val ratingThreshold = builder.ratingThreshold
    private val mail = builder.mail
    private val callback = builder.callback

    /**
     * Created on first use and reused for every later show, so the threshold is fixed when the
     * helper is built.
     */
    private val ratingDialog by lazy {
        RatingDialogFragment.create(ratingThreshold)
    }

    private val feedbackDialog by lazy { FeedbackDialogFragment() }

    private fun openMarket() {
        try {
            val uri = Uri.parse("market://details?id=${activity.applicationContext.packageName}")
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {

            val uri = Uri.parse("https://play.google.com/store/apps/details?id=${activity.applicationContext.packageName}")
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    private fun sendFeedbackMail(message : String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "plain/text"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: ${activity.resources.getString(R.string.app_name)}")
        // The body puts the package name and SDK level ahead of the user's message, separated by a
        // blank line.
        intent.putExtra(Intent.EXTRA_TEXT, "package: ${activity.applicationContext.packageName}\n app version: -1\n os version: ${Build.VERSION.SDK_INT}\n\n$message")
        activity.startActivity(Intent.createChooser(intent, "Send Mail"))
    }

    private fun showFeedbackDialog() {
        // Skipping an already visible dialog stops the same reused fragment from being shown
        // twice.
        if (feedbackDialog.dialog?.isShowing == true) return
        // When enabled is false, the user cannot dismiss the dialog without choosing.
        feedbackDialog.isCancelable = enabled
        feedbackDialog.setFeedbackListener(this)
        feedbackDialog.show(activity.supportFragmentManager, FeedbackDialogFragment::class.java.simpleName)

    }

    private fun showRatingDialog() {
        if (ratingDialog.dialog?.isShowing == true) return
        ratingDialog.isCancelable = enabled
        ratingDialog.setRatingListener(this)
        ratingDialog.show(activity.supportFragmentManager, RatingDialogFragment::class.java.simpleName)
    }

    override fun onRatingSelected(rating: Int) {
        // With the default threshold of 4, a rating of 3 opens feedback, while 4 or 5 opens the
        // store.
        if (rating < ratingThreshold) {
            showFeedbackDialog()
        } else {
            openMarket()
            callback?.onFinish()
        }
    }

    /**
     * use this method for opening rating dialog manually!
     */
    fun openRatingDialog(){
        showRatingDialog()
    }


    override fun onFeedbackResult(feedback: String?, resultType: Int) {
        // Any other result type ends the flow silently, without mail or callback.
        if (resultType == 2) {
            // A null feedback is sent as an empty message.
            sendFeedbackMail(feedback ?: "")
            callback?.onFinish()
        }
    }

    data class Builder (
        val activity: AppCompatActivity,
    ){
        var ratingThreshold: Int = 4
            private set

        var mail: String? = null
            private set

        var callback: FinishCallback? = null
            private set

        var enabled: Boolean = true
            private set

        var mailFeedback: Boolean = true
            private set

        fun build() : FeedbackHelper {

            // Because mailFeedback starts as true, build throws unless mail() was given a
            // non-empty address.
            if (mailFeedback && mail.isNullOrEmpty()) {
                throw IllegalStateException("you must provide mail for feedback when you enable feedback")
            }

            return FeedbackHelper(this)
        }

        fun callback(callback: FinishCallback): Builder {
            this.callback = callback
            return this
        }

        fun mail(mail: String): Builder {
            this.mail = mail
            return this
        }

        fun ratingThreshold(ratingThreshold: Int): Builder {
            this.ratingThreshold = ratingThreshold
            return this
        }
    }

    /**
     * Called once the store has been opened or the feedback mail chooser has been launched.
     */
    interface FinishCallback {
        fun onFinish()
    }
}
