/*
 * Resolves a location to an address through a Google reverse-geocode request, sent with a key
 * taken from string resources. find cancels any request still in flight, so at most one is
 * pending. It also keeps the last successful result for callers that accept a cached answer. Each
 * response passes the shared staleness check and then delivers either the parsed address, or a
 * default address followed by an error.
 */
package via.rider.util.address.finder.google;

import android.content.Context;

import hall.georgia.R;

import via.rider.frontend.entity.google.Status;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.ReverseGeocodeRequest;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.AddressEntity;
import via.rider.util.address.finder.AddressQuery;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.ResultFlag;
import via.rider.util.address.finder.base.AddressFinder;
import via.rider.util.address.finder.base.AddressResultCallback;
import via.rider.util.address.finder.base.ErrorCallback;

public class GoogleAddressFinder extends AddressFinder {

	/**
	 * Set only on an OK status, and cleared whenever a new request starts.
	 */
	private AddressResult lastResult;
	private final String apiKey;
	private RiderBaseRequest request;

	public GoogleAddressFinder(Context context, ResultFlag config) {
		super(context, config);
		this.apiKey = context.getString(R.string.string_google_roads_key);
	}


	private void handleGeocodeResponse(AddressQuery query, AddressResultCallback callback, ErrorCallback errorCallback, GoogleGeocodeResponse response) {
		// Clears the pending request first, so a later find does not try to cancel one that has
		// already finished.
		request = null;
		if (shouldIgnoreResult(query)) {
			return;
		}

		AddressEntity address = null;
		Status status = response.getStatus();
		if (status != null) {
			address = response.getAddressEntity(query.getLatLng());
			if (address != null) {
				LOGGER.debug("GoogleAddressFinder Result " + status.name() + ": " + address.getDefaultAddress());
			} else {
				LOGGER.debug("GoogleAddressFinder Result " + status.name() + ": null");
			}

		}

		if (status == Status.OK) {
			// An OK status is delivered even if no address entity could be built, in which case
			// the result wraps null.
			callback.onResult(lastResult = new AddressResult(address));
		} else {
			// On failure the success callback gets a default address first, then the error
			// callback gets the status exception.
			if (query.getAddressType() != null) {
				fillDefaultAddress(getContext(), query, callback);
			}

			if (errorCallback != null) {
				errorCallback.onError(GoogleStatusErrors.toException(status));
			}
		}

	}

	private void handleError(ErrorCallback errorCallback, APIError error) {
		request = null;
		if (errorCallback != null) {
			errorCallback.onError(error.fillInStackTrace());
		}
	}

	@Override
	public void find(AddressQuery query, AddressResultCallback callback, ErrorCallback errorCallback, boolean checkConsent) {

		// Without a network the result callback is never invoked; only the error callback hears
		// about it.
		if (!checkConnectivity(query, errorCallback)) {
			LOGGER.warning("There's no internet connection" + query.getTimestamp());
			return;
		}

		if (checkConsent && lastResult != null) {
			callback.onResult(lastResult);
			return;
		}

		if (request != null) {
			request.cancel();
		}

		lastResult = null;
		request = new ReverseGeocodeRequest(query.getQuery(), apiKey)
				.createRequest(
						response -> handleGeocodeResponse(query, callback, errorCallback, response),
						error -> handleError(errorCallback, error)
				);

		request.send();
	}
}
