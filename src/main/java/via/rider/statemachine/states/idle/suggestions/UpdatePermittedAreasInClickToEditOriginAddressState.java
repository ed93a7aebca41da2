package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Updates the permitted areas when the rider clicks to edit the origin address.
 */
public class UpdatePermittedAreasInClickToEditOriginAddressState extends EditOriginAddressState<EditIdleAddressStatePayload> {
}
