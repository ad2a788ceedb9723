/*
 * Button listener that dismisses its dialog, without firing an on-cancel listener.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
