/*
 * Immutable Jackson model of a place-details answer. The creator reads "uuid", "status" and
 * "result", and getters with the same keys write them back out.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.google.PlacesResult;
import via.rider.frontend.entity.google.Status;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The Google place details answer.
 */
public class GooglePlacesResponse extends BaseResponse {

    private final Status status;
    /**
     * Set from the "result" key and null when that key is absent, so anything reading it needs a
     * null check.
     */
    private final PlacesResult result;

    @JsonCreator
    public GooglePlacesResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("status") Status status,
                                @JsonProperty("result") PlacesResult result) {
        super(uuid);
        this.status = status;
        this.result = result;
    }

    @JsonProperty("status")
    public Status getStatus() {
        return status;
    }

    @JsonProperty("result")
    public PlacesResult getResult() {
        return result;
    }
}
