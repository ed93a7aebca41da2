package via.rider.callbacks;

import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * Callback making it possible to listen on get amount suggestions
 */
public interface TippingCallback {

	/**
	 * Called when the suggestions were loaded
	 *
	 * @param tippingResponse the TippingResponse to process
	 */
	void onTippingLoaded(TippingResponse tippingResponse);

	/**
	 * Called when there was error loading the suggestions
	 *
	 * @param apiError the APIError that occurred
	 */
	void onError10(APIError apiError);
}
