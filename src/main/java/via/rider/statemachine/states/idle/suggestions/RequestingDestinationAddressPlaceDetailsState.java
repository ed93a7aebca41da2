package via.rider.statemachine.states.idle.suggestions;

import android.view.View;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Requests the place details of the selected destination suggestion.
 */
public class RequestingDestinationAddressPlaceDetailsState extends EditDestinationAddressState<EditIdleAddressStatePayload> {
    /**
     * The request is running, so the suggestions progress is shown.
     */
    @Override
    public int getAddressesSuggestionsProgressVisibility() {
        // Only the progress differs from the destination editing state; every other view value is
        // inherited.
        return View.VISIBLE;
    }
}
