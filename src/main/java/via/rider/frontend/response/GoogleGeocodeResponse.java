/*
 * Wraps the JSON of a geocoding reply: the uuid, a status and the list of geocoded results that
 * Jackson passes to the creator constructor. getAddressEntity turns that list into one
 * AddressEntity for a given point. It asks GeocodeResultSelector for the best result near the
 * point, builds AddressFields from it, and formats display text with the formatter that
 * AddressBuilderFactory picks for those fields. When there is no usable result, it falls back to
 * an entity with empty text.
 */
package via.rider.frontend.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import via.rider.frontend.entity.google.Geometry;
import via.rider.frontend.entity.google.Status;
import via.rider.frontend.entity.google.GeocodingResult;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.model.AddressEntity;
import via.rider.util.address.builder.AddressBuilderFactory;
import via.rider.util.address.builder.AddressFields;
import via.rider.util.address.finder.GeocodeResultSelector;

public class GoogleGeocodeResponse extends BaseResponse
{
    private final List<GeocodingResult> mGeocodedAddresses;
    private final Status mStatus;

    @JsonCreator
    public GoogleGeocodeResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("status") Status status,
                                 @JsonProperty("results") List<GeocodingResult> geocodedAddresses)
    {
        super(uuid);
        mStatus = status;
        mGeocodedAddresses = geocodedAddresses;
    }

    @JsonIgnore
    private String getAdministrativeAreaName(String adminArea1, String adminArea2) {
        // Returns adminArea1 unless TextUtils finds it null or empty, in which case it returns
        // adminArea2; for example ("", "B") gives "B" and ("A", "B") gives "A".
        return (TextUtils.isEmpty(adminArea1)) ? adminArea2 : adminArea1;
    }


    @Nullable
    private GeocodingResult getFirstValidAddress(LatLng latLng) {

        // A null list yields null here, so the caller takes the same empty-address path as when
        // the selector finds no match.
        return mGeocodedAddresses != null
                ? GeocodeResultSelector.pickBestGeocodedAddress(mGeocodedAddresses, latLng)
                : null;
    }

    public AddressEntity getAddressEntity(via.rider.frontend.entity.location.LatLng latLng){

        // Runs before latLng is touched, so an empty or missing result list returns an empty-text
        // entity without reading the point.
        if(ListUtils.isEmpty(getGeocodedAddressList())){
            return new AddressEntity("");
        }
        AddressEntity addressEntity;
        GeocodingResult result = getFirstValidAddress(latLng.getGoogleStyleLatLng());
        if(result != null) {
            Geometry.GoogleLocationType locationType = result.getGeometry().getLocationType();
            AddressFields addressFields = new AddressFields(result);
            // format is called twice: first on the factory to choose a formatter for these fields,
            // then on that formatter to build the text.
            String addressText = AddressBuilderFactory.format(addressFields).format(addressFields);
            addressEntity = new AddressEntity(addressText, addressFields, locationType);

        }

        else {
            addressEntity = new AddressEntity("");
        }
        return addressEntity;
    }

    @JsonProperty("results")
    public List<GeocodingResult> getGeocodedAddressList() {
        return mGeocodedAddresses;
    }

    @JsonProperty("status")
    @Nullable
    public Status getStatus() {
        return mStatus;
    }
}
