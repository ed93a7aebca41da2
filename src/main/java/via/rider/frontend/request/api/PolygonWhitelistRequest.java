/*
 * Identifies one polygon by integer id, together with the manual-selection whitelist type for it,
 * plus the asker, city and client details kept by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;

public class PolygonWhitelistRequest extends BaseRequest2{

    /**
     * Primitive int. Under Jackson's defaults, a missing polygon_id in JSON input becomes 0, which
     * cannot be told apart from a real id of 0.
     */
    private int mPolygonId;
    private ManualSelectionWhitelistType mManualSelectionWhitelistType;

    @JsonCreator
    public PolygonWhitelistRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                   @JsonProperty("client_details") ClientInfo clientDetails,
                                   @JsonProperty("polygon_id") int polygonId,
                                   @JsonProperty("whitelist_type") ManualSelectionWhitelistType whitelistType,
                                   @JsonProperty("city_id") Long cityId) {
        super(whosAsking, cityId, clientDetails);

        // The whitelist type is stored as given and may be null; nothing here ties it to the
        // polygon.
        mPolygonId = polygonId;
        mManualSelectionWhitelistType = whitelistType;
    }

    @JsonProperty("whitelist_type")
    public ManualSelectionWhitelistType getManualSelectionWhitelistType() {
        return mManualSelectionWhitelistType;
    }

    @JsonProperty("polygon_id")
    public int getPolygonId() {
        return mPolygonId;
    }
}
