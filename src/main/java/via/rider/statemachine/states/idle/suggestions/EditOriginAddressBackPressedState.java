package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Back was pressed while editing the origin address.
 */
public class EditOriginAddressBackPressedState extends EditOriginAddressState<EditIdleAddressStatePayload> {
}
