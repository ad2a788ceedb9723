/*
 * Shows a feedback dialog that the user cannot cancel, built from a layout whose text field is
 * kept for later reading. The caller registers a FeedbackListener before showing it. onStart then
 * plays a scale-and-fade-in on the window's decor view and wires the two buttons. Each button
 * plays a reverse scale-and-fade and, only when that animation ends, reports to the listener and
 * dismisses the dialog. The listener lives in a plain field that onDestroy clears, so it is not
 * restored when the fragment is recreated.
 */
package app.feedback

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Dialog that asks the user for a text feedback.
 */
class FeedbackDialogFragment : DialogFragment() {

  /**
   * Not saved in the instance state, so after recreation results are dropped by the safe call
   * until setFeedbackListener runs again.
   */
  private var listener: FeedbackListener? = null
  /**
   * Assigned by buildDialogView during onCreateDialog and read only when the submit animation
   * ends.
   */
  private var feedbackInput: EditText? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder =
      MaterialAlertDialogBuilder(
        ContextThemeWrapper(
          requireContext(),
          R.style.Theme_RatingAgentTheme
        ), R.style.CutShapeTheme
      )
    val contentView = buildDialogView(requireContext())
    // setCancelable(false) blocks back-press and outside-touch dismissal, leaving the buttons
    // wired in onStart as the way to close it.
    return builder.setView(contentView)
      .setCancelable(false)
      .create()
  }

  private fun buildDialogView(context: Context): View {
    // Inflated with a null parent because the dialog window supplies the container once setView
    // attaches it.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_send_feedback, null)
    feedbackInput = view.findViewById(R.id.etFeedback)
    return view
  }

  fun setFeedbackListener(listener: FeedbackListener) {
    this.listener = listener
  }

  override fun onDestroy() {
    super.onDestroy()
    listener = null
  }

  override fun onStart() {
    super.onStart()
    // View lookups run after super.onStart(), which shows the dialog, so its content view exists
    // by then.
    val dialog = this.dialog as AlertDialog?

    // Open Animation
    val decorView = this.dialog?.window?.decorView
    // Grows from zero scale and full transparency to normal size and opacity over 650 ms.
    val openAnimScale = ObjectAnimator.ofPropertyValuesHolder(
      decorView,
      PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
      PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f),
      PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
    )
    openAnimScale.duration = 650L
    openAnimScale.start()

    // Button Clicks
    dialog?.findViewById<Button>(R.id.btnSubmit)?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val decorView = this@FeedbackDialogFragment.dialog?.window?.decorView
        val closeAnimScale = ObjectAnimator.ofPropertyValuesHolder(
          decorView,
          PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
          PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f),
          PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)
        )

        closeAnimScale.addListener(object : Animator.AnimatorListener {
          override fun onAnimationRepeat(animator: Animator) {}

          // Runs only after the 650 ms close finishes, and a cancelled animation reports nothing.
          // It sends the typed text, or null if the field was not found, with result type 2.
          override fun onAnimationEnd(animator: Animator) {
            listener?.onFeedbackResult(feedbackInput?.text?.toString(), 2)
            dismiss()
          }

          override fun onAnimationCancel(animator: Animator) {}

          override fun onAnimationStart(animator: Animator) {}
        })

        closeAnimScale.duration = 650L
        closeAnimScale.start()
      }
    })

    dialog?.findViewById<Button>(R.id.btnNotNow)?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val decorView = this@FeedbackDialogFragment.dialog?.window?.decorView
        val closeAnimScale = ObjectAnimator.ofPropertyValuesHolder(
          decorView,
          PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
          PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f),
          PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)
        )

        closeAnimScale.addListener(object : Animator.AnimatorListener {
          override fun onAnimationRepeat(animator: Animator) {}

          override fun onAnimationEnd(animator: Animator) {
            // The skip path sends no text and result type 4, after a shorter 350 ms close.
            listener?.onFeedbackResult(null, 4)
            dismiss()
          }

          override fun onAnimationCancel(animator: Animator) {
          }

          override fun onAnimationStart(animator: Animator) {}
        })

        closeAnimScale.duration = 350L
        closeAnimScale.start()
      }
    })
  }

  interface FeedbackListener {
    /**
     * Provides the entered feedback.
     *
     * @param feedback The text feedback by user.
     */
    fun onFeedbackResult(feedback: String?, resultType: Int)
  }
}
