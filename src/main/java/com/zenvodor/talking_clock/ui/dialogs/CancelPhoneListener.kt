/*
 * Button listener that cancels its dialog; used on the phone state dialog's Cancel button.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.content.DialogInterface

internal object CancelPhoneListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
