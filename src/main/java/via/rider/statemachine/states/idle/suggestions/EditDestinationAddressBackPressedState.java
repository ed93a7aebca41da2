package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Back was pressed while editing the destination address.
 */
public class EditDestinationAddressBackPressedState extends EditDestinationAddressState<EditIdleAddressStatePayload> {
}
