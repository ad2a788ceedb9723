/*
 * Callback the battery-permission dialog calls after the user taps its OK button.
 */
package app.ui.dialog

interface BatteryPermissionListener{
    fun onConfirm()
}
