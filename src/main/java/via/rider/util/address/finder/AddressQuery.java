/*
 * Reverse-geocoding request holding a location, the address type it is for, and the time it was
 * created.
 */
package via.rider.util.address.finder;

import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressType;

/**
 * Data object for passing query parameters to the resolver
 */
public class AddressQuery {
	private LatLng latLng;
	private AddressType addressType;
	private long timestamp;

	/**
	 * Every public constructor chains here, so the timestamp marks when the query was built;
	 * AddressFinder compares these timestamps to drop older results.
	 */
	private AddressQuery() {
		this.timestamp = System.currentTimeMillis();
	}

	public AddressType getAddressType() {
		return addressType;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public String getQuery() {
		return latLng.toQuery();
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public AddressQuery(LatLng latLng, AddressType addressType) {
		this();
		this.latLng = latLng;
		this.addressType = addressType;
	}

	/**
	 * Converts the Google Maps LatLng to the app's own LatLng so that getQuery can build its text.
	 */
	public AddressQuery(com.google.android.gms.maps.model.LatLng gmsLatLng, AddressType addressType) {
		this();
		this.latLng = LatLng.fromGoogle(gmsLatLng);
		this.addressType = addressType;
	}

}
