/*
 * Shows the other-permission PauseDialog as soon as it is constructed. The OK button cancels the
 * dialog and then calls the listener's onConfirm2. It follows the same steps as the battery
 * helper, with another layout and other strings.
 */
package app.ui.dialog

import android.content.Context
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.zenvodor.talking_clock.R

class XiaomiOtherPermissionHelper(private val context: Context,permissionListener: OtherPermissionListener) {

    private var listener: OtherPermissionListener = permissionListener
    private var okButton: Button
    private var titleText: TextView
    private var bodyText: TextView

    init {
        val dialog = PauseDialog(context, R.layout.content_xioami_other_permission)
        okButton = dialog.findViewById(R.id.btn_xiomi_info_ok)
        okButton.setOnClickListener { dialog.cancel(); listener.onConfirm2()}
        titleText = dialog.findViewById(R.id.tv_xiomi_info_text)
        // The text views use the same ids as in the battery layout, so
        // content_xioami_other_permission must define those ids too.
        bodyText = dialog.findViewById(R.id.tv_xiomi_info_battery_permsision)
        titleText.text = context.resources.getString(R.string.title_text_otherpermission)
        bodyText.text = context.resources.getString(R.string.permission_text_otherpermission)
        dialog.show()
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
