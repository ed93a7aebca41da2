/*
 * Wraps one AddressEntity as the value handed to AddressResultCallback.
 */
package via.rider.util.address.finder;

import via.rider.model.AddressEntity;

/**
 * Container for returning unified results
 */
public class AddressResult {
	private AddressEntity address;

	public AddressResult(AddressEntity address) {
		this.address = address;
	}
	
	public AddressEntity getAddress() {
		return address;
	}
	/**
	 * Builds an entity from plain text, as fillDefaultAddress does for default addresses.
	 */
	public AddressResult(String address) {
		this.address = new AddressEntity(address);
	}
}
