/*
 * Shared, stateless button handler that does nothing, so the click only closes the dialog.
 */
package app.ui.dialog

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
