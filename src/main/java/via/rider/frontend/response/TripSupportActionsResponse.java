/*
 * Immutable Jackson model that wraps a list of TripSupportAction, read from "support_actions".
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The support actions offered during the current trip.
 */
public class TripSupportActionsResponse extends BaseResponse {

    /**
     * Uses the "support_actions" key and TripSupportAction elements, unlike
     * GetSupportActionsListResponse, which reads "actions" into SupportAction. The two shapes are
     * not interchangeable.
     */
    private final List<TripSupportAction> supportActionsList;

    @JsonCreator
    public TripSupportActionsResponse(@JsonProperty("uuid") String uuid,
                                      @JsonProperty("support_actions") List<TripSupportAction> supportActionsList) {
        super(uuid);
        this.supportActionsList = supportActionsList;
    }

    @JsonProperty("support_actions")
    public List<TripSupportAction> getSupportActionsList() {
        return supportActionsList;
    }
}
