/*
 * Sets the add-passengers button of each PassengerElementView it receives to the one enabled state
 * fixed at construction.
 */
package via.rider.components.passengers

import via.rider.infra.interfaces.ActionCallback

class AddPassengersButtonCallback(private val enabled: Boolean) : ActionCallback<PassengerElementView> {

    override fun call(passengerElementView: PassengerElementView) {
        passengerElementView.setAddPassengersBtnEnabled(enabled)
    }
}
