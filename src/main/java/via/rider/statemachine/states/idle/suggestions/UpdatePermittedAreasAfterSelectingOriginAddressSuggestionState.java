package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Updates the permitted areas after an origin address suggestion was selected.
 */
public class UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState extends EditOriginAddressState<EditIdleAddressStatePayload> {
}
