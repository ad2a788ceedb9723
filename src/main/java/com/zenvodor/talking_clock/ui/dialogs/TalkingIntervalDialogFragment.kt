/*
 * Builds one of two AlertDialogs from the "mode" argument that newInstance stores. One is a
 * single-choice list of speaking intervals. The other is a switch over two hour spinners for the
 * sleep window. Both take their starting state from AppPrefs and write the user's choice back
 * there before calling the target fragment. Cancel in either dialog writes nothing.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import app.ui.binding.TimeRangeBinding
import app.ui.listener.ConfirmListener
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.utilityPackage.AppPrefs

/**
 * Mode 2 picks the speaking interval, mode 1 the sleep window. The choice is saved in AppPrefs,
 * then the target fragment hears onPositive (interval) or onNegative (sleep window).
 */
class TalkingIntervalDialogFragment : DialogFragment() {

    /**
     * Looked up on each call. If there is no target fragment, or it is not a ConfirmListener, the
     * callbacks below are skipped without error.
     */
    private val target: ConfirmListener?
        @Suppress("DEPRECATION")
        get() = targetFragment as? ConfirmListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val prefs = AppPrefs.getInstance(requireContext())
        val builder = AlertDialog.Builder(requireContext())
        // Any mode other than 2 gives the sleep-window dialog. A mode key missing from the
        // arguments reads as 0, so it also gives that dialog.
        if (requireArguments().getInt(ARG_MODE) == 2) {
            // Same order as the settings screen's radio group.
            val minutes = intArrayOf(15, 30, 60, 180, 360, 0)
            // For example, 0 gives the "will not talk" text, 15 gives the minute format with "15",
            // and 180 gives the hour format with "3".
            val labels = minutes.map {
                when {
                    it == 0 -> getString(R.string.i_will_not_talk)
                    it < 60 -> String.format(getString(R.string.format_minute), "$it")
                    else -> String.format(getString(R.string.format_hour), "${it / 60}")
                }
            }.toTypedArray()
            // indexOf gives -1 when the saved interval is not one of these values, and then no row
            // starts checked. Tapping a row saves at once, with no OK button.
            builder.setSingleChoiceItems(labels, minutes.indexOf(prefs.speakInterval)) { dialog, which ->
                prefs.speakInterval = minutes[which]
                // The dialog closes first, so the target reacts to a value that is already saved.
                dialog.dismiss()
                target?.onPositive()
            }
            builder.setNegativeButton(R.string.cancel, null)
        } else {
            val container = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
            val switch = SwitchCompat(requireContext()).apply {
                text = "Sleep mode"
                isChecked = prefs.isSleepEnabled
            }
            // Inflated with the container as parent but not attached, so it gets LinearLayout
            // params; it is added below the switch further down.
            val range = TimeRangeBinding.bind(layoutInflater.inflate(R.layout.layout_sleep_time, container, false))
            setupSpinner(range.timeFromSpinner, R.array.start_hour, prefs.sleepFrom)
            setupSpinner(range.timeToSpinner, R.array.end_hour, prefs.sleepTo)
            // The starting visibility is set here because the listener below runs only on later
            // changes.
            range.timeRangeContainer.visibility = if (switch.isChecked) View.VISIBLE else View.GONE
            switch.setOnCheckedChangeListener { _, checked ->
                range.timeRangeContainer.visibility = if (checked) View.VISIBLE else View.GONE
            }
            container.setPadding(48, 24, 48, 0)
            container.addView(switch)
            container.addView(range.root)
            builder.setView(container)
            // The saved sleep times are the spinner texts exactly as they appear in the array
            // resources, which is the form setupSpinner matches against.
            builder.setPositiveButton(R.string.ok) { _, _ ->
                prefs.isSleepEnabled = switch.isChecked
                prefs.sleepFrom = range.timeFromSpinner.selectedItem.toString()
                prefs.sleepTo = range.timeToSpinner.selectedItem.toString()
                target?.onNegative()
            }
            builder.setNegativeButton(R.string.cancel, null)
        }
        return builder.create()
    }

    /**
     * The saved text is matched against the array items to set the spinner's position, so a stored
     * value must equal one of those strings to be shown.
     */
    private fun setupSpinner(spinner: Spinner, array: Int, value: String?) {
        val adapter = ArrayAdapter.createFromResource(requireContext(), array, R.layout.spinner_text_dark)
        adapter.setDropDownViewResource(R.layout.checked_spinner_dark_layout)
        spinner.adapter = adapter
        spinner.setSelection(adapter.getPosition(value))
    }

    companion object {
        private const val ARG_MODE = "mode"

        /**
         * Passing the mode through arguments lets it be read again when the system recreates the
         * fragment.
         */
        fun newInstance(mode: Int): TalkingIntervalDialogFragment {
            return TalkingIntervalDialogFragment().apply {
                arguments = Bundle().apply { putInt(ARG_MODE, mode) }
            }
        }
    }
}
