/*
 * Holds the reply that lists labeled locations for manual selection. It also carries whether the
 * service is active, the header and body texts for the inactive case, and whether manual selection
 * is shown at dropoff. All values arrive through the creator constructor and are only read
 * afterwards.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.LabeledLocation;
import via.rider.infra.frontend.response.BaseResponse;

public class ManualSelectionWhitelistsResponse extends BaseResponse {

    private List<LabeledLocation> mLocations;
    /**
     * Primitive boolean, so under Jackson's default settings a missing is_service_active key gives
     * false rather than null; mShowManualSelectionAtDropoff behaves the same way.
     */
    private boolean mIsServiceActive;
    /**
     * Kept apart from the active flag; nothing in this class ties the error texts to
     * mIsServiceActive, so callers decide when to show them.
     */
    private String mServiceInactiveErrorHeader;
    private String mServiceInactiveErrorBody;
    private boolean mShowManualSelectionAtDropoff;

    @JsonCreator
    public ManualSelectionWhitelistsResponse(@JsonProperty("uuid") String uuid,
                                             @JsonProperty("locations") List<LabeledLocation> locations,
                                             @JsonProperty("is_service_active") boolean isServiceActive,
                                             @JsonProperty("service_inactive_error_header") String serviceInactiveErrorHeader,
                                             @JsonProperty("service_inactive_error_body") String serviceInactiveErrorBody,
                                             @JsonProperty("show_manual_selection_at_dropoff") boolean isShowManualSelectionAtDropoff) {
        super(uuid);

        mLocations = locations;
        mIsServiceActive = isServiceActive;
        mServiceInactiveErrorHeader = serviceInactiveErrorHeader;
        mServiceInactiveErrorBody = serviceInactiveErrorBody;
        mShowManualSelectionAtDropoff = isShowManualSelectionAtDropoff;
    }

    @JsonProperty("locations")
    public List<LabeledLocation> getLocations() {
        return mLocations;
    }

    @JsonProperty("service_inactive_error_body")
    public String getServiceInactiveErrorBody() {
        return mServiceInactiveErrorBody;
    }

    @JsonProperty("service_inactive_error_header")
    public String getServiceInactiveErrorHeader() {
        return mServiceInactiveErrorHeader;
    }

    /**
     * An is-prefixed getter annotated with the same key the constructor reads, so serialization
     * keeps is_service_active rather than a name derived from the method.
     */
    @JsonProperty("is_service_active")
    public boolean isServiceActive() {
        return mIsServiceActive;
    }

    @JsonProperty("show_manual_selection_at_dropoff")
    public boolean isShowManualSelectionAtDropoff() {
        return mShowManualSelectionAtDropoff;
    }
}
