package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Requests the place details of a destination suggestion being added to the favorites.
 */
public class RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState extends EditDestinationAddressState<EditIdleAddressStatePayload> {
}
