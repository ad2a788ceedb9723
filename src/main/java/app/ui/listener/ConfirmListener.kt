/*
 * Callback pair through which a confirmation UI reports a positive or a negative choice.
 */
package app.ui.listener

interface ConfirmListener {
    fun onPositive()
    fun onNegative()
}
