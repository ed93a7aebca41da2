/*
 * Immutable JSON value that maps five keys of a Google geocoding result. Jackson builds it through
 * the constructor and writes it back through the getters under the same snake_case keys. Each
 * address part is an AddressComponent, and the location sits in a nested Geometry object.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One Google geocoding result: the address parts, the formatted address, the point and the kinds of place.
 */
public class GeocodingResult implements Serializable {

    /**
     * Both lists are stored as given, not copied, so a caller that changes the passed list also
     * changes this result. A missing key leaves the list null.
     */
    private final List<AddressComponent> addressComponents;
    private final String formattedAddress;
    private final Geometry geometry;
    private final List<String> types;
    /**
     * Uses the same place_id key as AutocompletePrediction, so a suggestion and its geocoded
     * result can be matched by this id.
     */
    private final String placeId;

    @JsonCreator
    public GeocodingResult(@JsonProperty("address_components") List<AddressComponent> addressComponents,
                           @JsonProperty("formatted_address") String formattedAddress,
                           @JsonProperty("geometry") Geometry geometry,
                           @JsonProperty("types") List<String> types,
                           @JsonProperty("place_id") String placeId) {
        this.addressComponents = addressComponents;
        this.formattedAddress = formattedAddress;
        this.geometry = geometry;
        this.types = types;
        this.placeId = placeId;
    }

    @JsonProperty("address_components")
    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    @JsonProperty("formatted_address")
    public String getFormattedAddress() {
        return formattedAddress;
    }

    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return geometry;
    }

    @JsonProperty("types")
    public List<String> getTypes() {
        return types;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }
}
