/*
 * Builds the exit prompt as a Material alert dialog with three buttons: one only closes the
 * dialog, one finishes the host activity, and the neutral one calls openPlayStore.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import app.util.android.openPlayStore
import com.zenvodor.talking_clock.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ExitDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        activity?.let { activity ->
            var alertDialogBuilder = MaterialAlertDialogBuilder(activity, R.style.AlertDialogMaterialTheme).apply {
                setTitle(R.string.support_us)
                setIcon(R.mipmap.ic_launcher)
                setMessage(R.string.msg_visit_our_store)
                // The positive slot carries the cancel label and does nothing beyond the dismissal
                // AlertDialog performs on any button click. The negative slot carries the exit
                // label.
                setPositiveButton(R.string.cancel, NoOpClickListener)
                setNegativeButton(R.string.exit, FinishClickListener(activity))
                // requireContext() throws if the fragment is detached by the time the neutral
                // button is clicked.
                setNeutralButton(R.string.app_store,DialogInterface.OnClickListener { dialog, which ->
                    openPlayStore(requireContext())
                })
            }

            return alertDialogBuilder.create()
        }

        throw IllegalStateException("Activity cannot be null")
    }
}
