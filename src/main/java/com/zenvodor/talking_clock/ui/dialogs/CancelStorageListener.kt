/*
 * Button listener that cancels its dialog; used on the storage dialog's Cancel button.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.content.DialogInterface

internal object CancelStorageListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
