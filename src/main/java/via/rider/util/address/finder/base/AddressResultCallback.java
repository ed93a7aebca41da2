/*
 * Receives a resolved address, or a default one when geocoding fails.
 */
package via.rider.util.address.finder.base;

import via.rider.util.address.finder.AddressResult;

public interface AddressResultCallback {
	void onResult(AddressResult result);
}
