/*
 * Base dialog fragment that tells an optional DismissCallback, half a second after the dialog is
 * dismissed, that it has closed. Subclasses such as the exit dialog inherit this behaviour.
 */
package app.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import androidx.fragment.app.DialogFragment

open class BaseDialogFragment: DialogFragment() {
    private var listener: DismissCallback? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Handler() uses the calling thread's looper, so the callback runs on that thread 500 ms
        // after super.onDismiss. If getListener() returns null by then, nothing is called.
        Handler().postDelayed({
            getListener()?.onDismiss()
        }, 500)
    }

    interface DismissCallback {
        fun onDismiss()
    }

    fun getListener(): DismissCallback?{
        return listener
    }

    fun addListener(listener: Listener){
        // The given listener is not kept.
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    interface Listener{

    }
}
