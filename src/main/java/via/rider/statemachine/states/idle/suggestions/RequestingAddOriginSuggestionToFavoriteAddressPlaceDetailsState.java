package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Requests the place details of an origin suggestion being added to the favorites.
 */
public class RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState extends EditOriginAddressState<EditIdleAddressStatePayload> {
}
