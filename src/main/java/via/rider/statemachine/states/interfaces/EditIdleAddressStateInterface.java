package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * View contract of the address-editing states. Implementations fall back to
 * {@link EditIdleAddressStateDefaults} for the values they do not change.
 */
public interface EditIdleAddressStateInterface<Payload> extends StateInterface<Payload> {

    /**
     * The int getters return View visibility constants such as VISIBLE or GONE.
     */
    int getOriginInputAddressVisibility();

    int getDestinationInputAddressVisibility();

    int getClearOriginInputButtonVisibility();

    int getClearDestinationInputButtonVisibility();

    boolean getNeedFocusOnOriginInputTextFocus();

    boolean getNeedFocusOnDestinationInputTextFocus();

    /**
     * The states waiting for auto-complete or place-details responses return View.VISIBLE here.
     */
    int getAddressesSuggestionsProgressVisibility();

    int getAddressSuggestionsListVisibility();

    int getAddressSuggestionsViewVisibility();
}
