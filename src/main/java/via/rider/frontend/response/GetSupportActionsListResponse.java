/*
 * Immutable Jackson model of the support-actions answer. The creator reads the "uuid" and
 * "actions" keys, and the getter writes the list back under the same "actions" key, so the object
 * round-trips.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The support actions offered for a ride.
 */
public class GetSupportActionsListResponse extends BaseResponse {

    /**
     * Holds the very list reference the creator received, and is null when the JSON has no
     * "actions" key.
     */
    private final List<SupportAction> actions;

    @JsonCreator
    public GetSupportActionsListResponse(@JsonProperty("uuid") String uuid,
                                         @JsonProperty("actions") List<SupportAction> actions) {
        super(uuid);
        this.actions = actions;
    }

    @JsonProperty("actions")
    public List<SupportAction> getActions() {
        return actions;
    }
}
