/*
 * Carries what an address lookup needs: a Google Maps location, the address type, the listener to
 * notify, and whether the pick came from a map drop-in, which is exposed as a polygon-selection
 * flag.
 */
package via.rider.util.address;

import com.google.android.gms.maps.model.LatLng;

import via.rider.callbacks.AddressSelectListener;
import via.rider.model.AddressType;

public class AddressResolverParams {

    private final LatLng mLatLng;
    private final AddressType addressType;
    private final AddressSelectListener mCallback;
    /**
     * Unlike the other fields this one is not final, but nothing here changes it after
     * construction.
     */
    private boolean mIsPolygonSelection;

    public AddressResolverParams(LatLng _latLng, AddressType addressType, boolean isMapDropIn, AddressSelectListener callback ) {

        mLatLng                 = _latLng;
        this.addressType        = addressType;
        mCallback               = callback;
        // The map drop-in argument is what isPolygonSelection later reports.
        mIsPolygonSelection = isMapDropIn;

    }

    public AddressType getAddressType() {
        return addressType;
    }

    public AddressSelectListener getCallback() {
        return mCallback;
    }



    public LatLng getLatLng() {
        return mLatLng;
    }

    public boolean isPolygonSelection() {
        return mIsPolygonSelection;
    }

    @Override
    public String toString() {
        return "AddressResolverParams{" +
                "mLatLng=" + mLatLng +
                ", mAddressType=" + addressType +
                ", mCallback=" + mCallback +
                ", mIsPolygonSelection=" + mIsPolygonSelection +
                '}';
    }
}
