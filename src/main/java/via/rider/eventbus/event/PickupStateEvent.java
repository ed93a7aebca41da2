/*
 * Wraps one PickupState value from PickupDropoffAddressBarController; the field is final, so it
 * cannot change after construction.
 */
package via.rider.eventbus.event;

import via.rider.controllers.PickupDropoffAddressBarController;

public class PickupStateEvent {
    final PickupDropoffAddressBarController.PickupState pickupState;

    public PickupStateEvent(PickupDropoffAddressBarController.PickupState pickupState) {
        this.pickupState = pickupState;
    }

    public PickupDropoffAddressBarController.PickupState getPickupState() {
        return pickupState;
    }
}
