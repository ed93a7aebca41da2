package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Updates the permitted areas while the origin address is edited.
 */
public class UpdatePermittedAreasInEditOriginAddressState extends EditOriginAddressState<EditIdleAddressStatePayload> {
}
