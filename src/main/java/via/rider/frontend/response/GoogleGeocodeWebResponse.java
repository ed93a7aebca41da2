/*
 * Immutable Jackson model of an autocomplete answer, set once through the annotated creator. Its
 * getters carry the same keys as the creator's parameters, so serializing it gives back the JSON
 * it was read from.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.google.AutocompletePrediction;
import via.rider.frontend.entity.google.Status;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The Google place autocomplete answer: the status and the suggestions.
 */
public class GoogleGeocodeWebResponse extends BaseResponse {

    private final Status status;
    /**
     * Filled from the "predictions" key rather than from a key matching its own name. The creator
     * parameter and the getter must keep that key in step, or the list reads as null or is written
     * under another name.
     */
    private final List<AutocompletePrediction> geocodedAddressList;

    @JsonCreator
    public GoogleGeocodeWebResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("status") Status status,
                                    @JsonProperty("predictions") List<AutocompletePrediction> geocodedAddressList) {
        super(uuid);
        this.status = status;
        this.geocodedAddressList = geocodedAddressList;
    }

    @JsonProperty("status")
    public Status getStatus() {
        return status;
    }

    @JsonProperty("predictions")
    public List<AutocompletePrediction> getGeocodedAddressList() {
        return geocodedAddressList;
    }
}
