/*
 * Callbacks through which the Pick & Mix PIN presenter drives its screen.
 */
package app.norvator.tv.norvator.pick_mix

interface PickMixPinView {
    fun showPinHead()
    fun showPinMismatch()
    fun onPinVerified()
    fun showError(message: String)
}
