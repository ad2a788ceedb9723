/*
 * Dialog with no title bar, a transparent window background, a custom window animation and the
 * given layout as content. Touching outside it does not cancel it.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.zenvodor.talking_clock.R

class PauseDialog(context: Context, layoutId: Int): Dialog(context){
    init {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.attributes?.windowAnimations = R.style.PauseDialogAnimation
        setCanceledOnTouchOutside(false)
        setContentView(layoutId)
    }
}
