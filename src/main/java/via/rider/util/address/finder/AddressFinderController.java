/*
 * Entry point for reverse geocoding: each instance delegates to a GoogleAddressFinder built from
 * the given context and ResultFlag.
 */
package via.rider.util.address.finder;

import android.content.Context;

import via.rider.util.address.finder.base.AddressFinder;
import via.rider.util.address.finder.base.AddressResultCallback;
import via.rider.util.address.finder.base.ErrorCallback;
import via.rider.util.address.finder.google.GoogleAddressFinder;

public class AddressFinderController {

	private final AddressFinder finder;

	public AddressFinderController(Context context, ResultFlag config) {
		this.finder = new GoogleAddressFinder(context, config);
	}

	public void find(AddressQuery query, AddressResultCallback callback, ErrorCallback errorCallback) {
		// Passing false means the finder never answers from its cached last result here.
		finder.find(query, callback, errorCallback, false);
	}

	/**
	 * When dataConsented is true and the finder holds a previous successful result, that result is
	 * returned without a network call.
	 */
	public void findWithCacheFlag(AddressQuery query, AddressResultCallback callback, ErrorCallback errorCallback,
								  boolean dataConsented) {
		finder.find(query, callback, errorCallback, dataConsented);
	}
}
