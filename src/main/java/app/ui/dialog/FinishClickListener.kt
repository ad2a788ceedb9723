/*
 * Button handler that finishes the activity it was given, whichever dialog or button sent the
 * click.
 */
package app.ui.dialog

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity

internal class FinishClickListener(private val activity: FragmentActivity) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
    }

}
