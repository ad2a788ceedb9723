/*
 * Button listener that cancels its dialog; used on the permission dialog's Cancel button.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.content.DialogInterface

internal object CancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
