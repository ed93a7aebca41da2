package via.rider.statemachine.states.idle.suggestions;

import android.view.View;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/**
 * Requests the auto-complete suggestions of the origin input.
 */
public class RequestingOriginAddressAutoCompleteState<Payload extends EditIdleAddressStatePayload> extends EditOriginAddressState<Payload> {
    /**
     * The request is running, so the suggestions progress is shown.
     */
    @Override
    public int getAddressesSuggestionsProgressVisibility() {
        // Subclasses inherit this value, so they also show the progress unless they override this
        // method.
        return View.VISIBLE;
    }
}
