/*
 * Carries a map point together with a label and free-text details. Jackson builds it from the keys
 * label, latlng and details, and the getters serialize it back under the same keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.location.LatLng;

public class LabeledLocation {

    private String mLabel;
    private LatLng mLatlng;
    private String mDetails;

    /**
     * No checks are made here, so any of the three values can be null when its key is absent from
     * the JSON.
     */
    @JsonCreator
    public LabeledLocation(@JsonProperty("label") String label, @JsonProperty("latlng") LatLng latlng, @JsonProperty("details") String details) {
        mLabel = label;
        mLatlng = latlng;
        mDetails = details;
    }

    @JsonProperty("details")
    public String getDetails() {
        return mDetails;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("latlng")
    public LatLng getLatlng() {
        return mLatlng;
    }
}
