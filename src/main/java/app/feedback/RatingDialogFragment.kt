/*
 * Shows a non-cancelable five-star rating dialog that plays an intro sequence, lets the user pick
 * a rating, and reports it to a listener. On first resume the dialog scales in, then each star's
 * Lottie animation plays in turn, each one chained to the next by a main-thread post 50 ms later.
 * When the fifth ends, the stars are emptied, ratingEnabled is set and the star click listeners
 * are bound. A star tap updates the emoji, message and button text, fills the stars up to the
 * tapped one and stores selectedRating. Pressing the rate button with a nonzero rating scales the
 * dialog out, passes the rating to the RatingListener and dismisses.
 */
package app.feedback

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView

import androidx.transition.TransitionManager

class RatingDialogFragment : DialogFragment() {

    companion object Factory {
        /**
         * Stores the threshold in the fragment arguments so it survives recreation; onCreate reads
         * it back under the same key.
         */
        fun create(minRateForFeedback: Int): RatingDialogFragment {
            val arguments = Bundle()
            arguments.putInt("_key_min_rate_for_feedback_", minRateForFeedback)
            val fragment = RatingDialogFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    fun getSelectedRating(): Int {
        return selectedRating
    }

    /**
     * Zero means nothing has been picked yet; the rate button ignores taps while it is zero, and
     * applyRating is the only place it changes.
     */
    private var selectedRating: Int = 0

    /**
     * Makes the intro animation run once per dialog: onResume sets it, and onCreateDialog clears
     * it so a rebuilt dialog plays the intro again.
     */
    private var animationPlayed = false

    /**
     * Used only when the fragment has no arguments; create always supplies a value that replaces
     * it.
     */
    private var minRateForFeedback = 4

    private var viewCache: HashMap<Int, View>? = null

    private var ratingListener: RatingListener? = null

    /**
     * Stays false during the intro, so every star click handler returns early until
     * RatingBindRunnable sets it.
     */
    var ratingEnabled: Boolean = false

    /**
     * Plays one star's animation and, through StarAnimationListener, schedules the next star, so
     * the stars play strictly one after another from 1 to 5.
     */
    inner class StarAnimationRunnable(private val star: Int): Runnable {


        override fun run() {
            // Returns null once the dialog is gone or for a star outside 1..5, in which case
            // nothing plays and the chain stops here.
            val lav = findRatingStar(star)
            lav?.addAnimatorListener(StarAnimationListener(lav))
            lav?.playAnimation()
        }

        inner class StarAnimationListener(private val view: LottieAnimationView): Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // Stars 1 to 4 hand off to the next one; for example, the end of star 3 posts star
                // 4 after 50 ms. Only star 5 reaches the else branch.
                if (star <= 4) {
                    postStarAnimation(star + 1)
                } else { // 5 stars are shown
                    resetStarImages()
                    Handler(Looper.getMainLooper()).postDelayed(RatingBindRunnable(), 50)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            inner class RatingBindRunnable: Runnable {
                override fun run() {
                    // Starts a ChangeTransform transition on the fifth holder so the rotation of
                    // the just-finished star (star 5) to 360 degrees is animated rather than
                    // applied at once; the non-null assertions throw if the dialog has already
                    // gone.
                    TransitionManager.beginDelayedTransition(dialog?.findViewById<ViewGroup>(R.id.rating5Holder)!!, androidx.transition.ChangeTransform())
                    view.rotation = 360F
                    ratingEnabled = true
                    // The dialog root is passed, so bindRatingClicks and its handlers resolve the
                    // rate button and labels inside the dialog.
                    bindRatingClicks((dialog as AlertDialog)?.findViewById<ViewGroup>(R.id.dialog)!!)
                }
            }

            override fun onAnimationStart(animation: Animator?, isReverse: Boolean) {

            }

            /**
             * On platforms that call this two-argument form, it is the one that runs, because
             * overriding it stops it from delegating to the single-argument version.
             */
            override fun onAnimationEnd(animation: Animator?, isReverse: Boolean) {
                // Same chaining as the single-argument overload: both bind the star click
                // listeners once the last star has played.
                if (star <= 4) {
                    postStarAnimation(star + 1)
                } else { // 5 stars are shown
                    resetStarImages()
                    Handler(Looper.getMainLooper()).postDelayed(RatingBindRunnable(), 50)
                }
            }

            inner class RatingButtonRunnable: Runnable {
                override fun run() {
                    TransitionManager.beginDelayedTransition(dialog?.findViewById<ViewGroup>(R.id.rating5Holder)!!, androidx.transition.ChangeTransform())
                    view.rotation = 360F
                    ratingEnabled = true
                    val rateButton = (dialog as AlertDialog)?.findViewById<Button>(R.id.btnRate)
                    rateButton?.isEnabled = ratingEnabled
                }
            }
        }

    }

    private fun postStarAnimation(star: Int) {
        // A fresh main-thread Handler per call; the 50 ms delay spaces each star's start after the
        // previous one ends.
        Handler(Looper.getMainLooper()).postDelayed(StarAnimationRunnable(star), 50)
    }

    /**
     * All five stars become empty.
     */
    private fun resetStarImages() {
        findRatingStar(1)?.setImageResource(R.drawable.rate_star_empty)
        findRatingStar(2)?.setImageResource(R.drawable.rate_star_empty)
        findRatingStar(3)?.setImageResource(R.drawable.rate_star_empty)
        findRatingStar(4)?.setImageResource(R.drawable.rate_star_empty)
        findRatingStar(5)?.setImageResource(R.drawable.rate_star_empty)
    }

    /**
     * Clears all stars and then fills 1..value; for example, value 3 fills stars 1, 2 and 3 and
     * leaves 4 and 5 empty. For values of 0 or less the loop does nothing and every star stays
     * empty.
     */
    private fun applyRating(value: Int) {
        resetStarImages()
        for (i in 1..value) {
            findRatingStar(i)?.setImageResource(R.drawable.star_rate_fill)
        }
        selectedRating = value
    }

    private fun findRatingHolder(star: Int): ViewGroup? {
        // Returns null while there is no dialog, and also for any star number outside 1..5.
        val alertDialog: AlertDialog = (dialog as AlertDialog?) ?: return null
        return when (star) {
            1 -> alertDialog.findViewById(R.id.rating1Holder)
            2 -> alertDialog.findViewById(R.id.rating2Holder)
            3 -> alertDialog.findViewById(R.id.rating3Holder)
            4 -> alertDialog.findViewById(R.id.rating4Holder)
            5 -> alertDialog.findViewById(R.id.rating5Holder)
            else -> null
        }
    }

    private fun findRatingStar(star: Int): LottieAnimationView? {
        val alertDialog = (dialog as AlertDialog?) ?: return null
        return when (star) {
            1 -> alertDialog.findViewById(R.id.rating1)
           2 -> alertDialog.findViewById(R.id.rating2)
           3 -> alertDialog.findViewById(R.id.rating3)
           4 -> alertDialog.findViewById(R.id.rating4)
           5 -> alertDialog.findViewById(R.id.rating5)
           else -> null
        }
    }

    /**
     * Changes the emoji, the reaction text and the rate button label for the given rating. The
     * fade and bounds transitions must start before the views change so that those changes are
     * animated.
     */
    private fun updateFeedbackView(rootView: View, rate: Int) {
        val labelReact = rootView.findViewById<TextView>(R.id.labelReact)
        val labelContainer = rootView.findViewById<ViewGroup>(R.id.labelReactContainer)
        val fade = androidx.transition.Fade()
        fade.setMode(3)
        TransitionManager.beginDelayedTransition(labelContainer, fade)
        TransitionManager.beginDelayedTransition(rootView.findViewById(R.id.lavContainer), androidx.transition.ChangeBounds())
        // Ratings 1 and 2 get their own emoji; every other value up to 3, including 0 or
        // negatives, falls to emoji_rate_3. All of them show the sad message.
        if (rate <= 3) {
            val imageView: ImageView = rootView.findViewById(R.id.lav)
            when (rate) {
                1 -> imageView.setImageResource(R.drawable.emoji_rate_1)
                2 -> imageView.setImageResource(R.drawable.emoji_rate_2)
                else -> imageView.setImageResource(R.drawable.emoji_rate_3)
            }
            labelReact.text = context?.resources?.getString(R.string.label_sad_react_message)
        } else {
            val imageView: ImageView = rootView.findViewById(R.id.lav)
            // Rating 4 and any value above it show the love message, differing only in the image.
            val text = when (rate) {
            4 -> {
                imageView.setImageResource(R.drawable.emoji_rate_4)
                context?.resources?.getString(R.string.label_love_react_message)
            }
                else -> {
                    imageView.setImageResource(R.drawable.smiling_face)
                    context?.resources?.getString(R.string.label_love_react_message)
                }
            }
            labelReact.text = text
        }

        val rateButton: Button = rootView.findViewById(R.id.btnRate)

        // With the default threshold of 4, a rating of 3 shows btn_rate and a rating of 4 or 5
        // shows btn_rate_google_play.
        rateButton.text = if (rate < minRateForFeedback) {
            context?.resources?.getString(R.string.btn_rate)
        } else {
            context?.resources?.getString(R.string.btn_rate_google_play)
        }
    }

    /**
     * Hides the description only if it is visible and always reveals the reaction container, so
     * repeated taps leave the same state.
     */
    private fun showReactLabel(parentView: View) {
        val labelDesc = parentView.findViewById<TextView>(R.id.labelDesc)
        val labelReactContainer = parentView.findViewById<FrameLayout>(R.id.labelReactContainer)
        if (labelDesc.visibility == View.VISIBLE) {
            labelDesc.visibility = View.GONE
        }
        labelReactContainer.visibility = View.VISIBLE
    }

    /**
     * Attaches the live star handlers. Each holder n calls showReactLabel, then
     * updateFeedbackView, then applyRating(n), and also enables the rate button so a rating can be
     * submitted.
     */
    private fun bindRatingClicks(parentView: View) {
        val rateButton = parentView.findViewById<Button>(R.id.btnRate)
        findRatingHolder(1)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(parentView)

            updateFeedbackView(parentView, 1) // update the feedback view to bind the new rate
            applyRating(1)

            // Enabling happens only on the first accepted tap; later taps find the button already
            // enabled.
            if (!rateButton.isEnabled) {
                rateButton.isEnabled = true
            }
        }

        findRatingHolder(2)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(parentView)

            updateFeedbackView(parentView, 2) // update the feedback view to bind the new rate
            applyRating(2)
            if (!rateButton.isEnabled) {
                rateButton.isEnabled = true
            }
        }

        findRatingHolder(3)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(parentView)

            updateFeedbackView(parentView, 3) // update the feedback view to bind the new rate
            applyRating(3)
            if (!rateButton.isEnabled) {
                rateButton.isEnabled = true
            }
        }

        findRatingHolder(4)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(parentView)

            updateFeedbackView(parentView, 4) // update the feedback view to bind the new rate
            applyRating(4)
            if (!rateButton.isEnabled) {
                rateButton.isEnabled = true
            }
        }

        findRatingHolder(5)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(parentView)

            updateFeedbackView(parentView, 5) // update the feedback view to bind the new rate
            applyRating(5)
            if (!rateButton.isEnabled) {
                rateButton.isEnabled = true
            }
        }
    }

    /**
     * Inflates the dialog layout. The star holders are looked up through the fragment's dialog,
     * not through the inflated view, and any listener set here is replaced when bindRatingClicks
     * sets a new one on the same holder.
     */
    private fun buildDialogView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null)

        findRatingHolder(1)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(view)

            updateFeedbackView(view, 1) // update the feedback view to bind the new rate
            applyRating(1)
        }

        findRatingHolder(2)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(view)

            updateFeedbackView(view, 2) // update the feedback view to bind the new rate
            applyRating(2)
        }

        findRatingHolder(3)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(view)

            updateFeedbackView(view, 3) // update the feedback view to bind the new rate
            applyRating(3)
        }

        findRatingHolder(4)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(view)

            updateFeedbackView(view, 4) // update the feedback view to bind the new rate
            applyRating(4)
        }

        findRatingHolder(5)?.setOnClickListener rate@{
            if (!ratingEnabled) {
                return@rate
            }

            showReactLabel(view)

            updateFeedbackView(view, 5) // update the feedback view to bind the new rate
            applyRating(5)
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = this.arguments

        if (arguments != null) {
            // If the key is absent from a non-null bundle, getInt yields 0, so every rating of 1
            // or more reaches the btn_rate_google_play label.
            minRateForFeedback = arguments.getInt("_key_min_rate_for_feedback_")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertBuilder = com.google.android.material.dialog.MaterialAlertDialogBuilder(
            androidx.appcompat.view.ContextThemeWrapper(requireContext(), R.style.Theme_RatingAgentTheme),
            R.style.CutShapeTheme
        )
        animationPlayed = false

        // Non-cancelable, so the dialog closes only through the rate button path, which calls
        // dismiss.
        return alertBuilder.setView(buildDialogView(requireContext())).setCancelable(false).create()
    }

    override fun onResume() {
        super.onResume()


        // Later resumes of the same dialog return here, so neither the intro nor a second rate
        // button listener is set up again.
        if (!animationPlayed) {
            animationPlayed = true
        } else {
            return
        }

        val alertDialog = dialog as AlertDialog?
        val rateButton = alertDialog?.findViewById<Button>(R.id.btnRate)

        // Scales and fades the whole window from nothing to full size over 650 ms; the star
        // sequence begins only when this finishes.
        val scaleUpAnimation = ObjectAnimator.ofPropertyValuesHolder(dialog?.window?.decorView, PropertyValuesHolder.ofFloat("scaleX", 0F, 1F),
            PropertyValuesHolder.ofFloat("scaleY", 0F, 1F),
            PropertyValuesHolder.ofFloat("alpha", 0F, 1F))

        scaleUpAnimation.addListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                postStarAnimation(1)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
        scaleUpAnimation.duration = 650
        scaleUpAnimation.start()

        // Installed once per dialog. A tap with no rating chosen does nothing; otherwise the
        // window shrinks and fades out over 350 ms before the result is delivered.
        rateButton?.setOnClickListener rateBtn@{
            if (selectedRating == 0) {
                return@rateBtn
            }
            val scaleDownAnimation = ObjectAnimator.ofPropertyValuesHolder(dialog?.window?.decorView, PropertyValuesHolder.ofFloat("scaleX", 1F, 0F),
                PropertyValuesHolder.ofFloat("scaleY", 1F, 0F),
                PropertyValuesHolder.ofFloat("alpha", 1F, 0F))

            scaleDownAnimation.addListener(object: Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Reports the rating only after the exit animation ends; if no listener is
                    // set, the dialog still dismisses without reporting.
                    ratingListener?.onRatingSelected(selectedRating)
                    dismiss()
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }
            })
            scaleDownAnimation.duration = 350
            scaleDownAnimation.start()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the listener reference once the fragment leaves its host, so a later animation end
        // does not call into a detached listener.
        ratingListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Receives the chosen rating, from 1 to 5, after the exit animation and just before the dialog
     * is dismissed.
     */
    interface RatingListener {
        fun onRatingSelected(rating: Int)
    }

    /**
     * Must be set before the rate button's exit animation ends for the rating to be delivered;
     * onDetach clears it.
     */
    fun setRatingListener(listener: RatingListener) {
        ratingListener = listener
    }

    /**
     * Does nothing while viewCache is null; onDestroyView calls it.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
