package app.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import app.ui.util.StoreUtils
import com.zenvodor.talking_clock.R
import h.d.b.d.q.b

/**
 * Exit prompt with three choices: cancel does nothing, exit finishes the activity, and the store
 * button opens the store.
 */
class ExitDialogFragment : BaseDialogFragment() {

    /**
     * Throws if the fragment is not attached to an activity, since the builder needs an activity
     * context.
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        activity?.let { activity ->
            var alertDialogBuilder = b(activity, R.style.AlertDialogMaterialTheme).apply {
                R(R.string.support_us)
                D(R.mipmap.ic_launcher)
                G(R.string.msg_visit_our_store)
                O(R.string.cancel, NoOpClickListener)
                J(R.string.exit, FinishClickListener(activity))
                L(R.string.app_store,DialogInterface.OnClickListener { dialog, which ->
                    StoreUtils.openStore(requireContext())
                })
            }

            return alertDialogBuilder.a()
        }

        throw IllegalStateException("Activity cannot be null")
    }
}
