/*
 * Dialog button listener that just dismisses its dialog, shared through one companion instance.
 */
package app.alarm.adapter

import android.content.DialogInterface

internal class DismissListener private constructor() : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    companion object {
        val instance = DismissListener()
    }
}
