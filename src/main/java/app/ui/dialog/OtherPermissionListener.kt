/*
 * Callback the other-permission dialog calls after the user taps its OK button.
 */
package app.ui.dialog

interface OtherPermissionListener{
    fun onConfirm2()
}
