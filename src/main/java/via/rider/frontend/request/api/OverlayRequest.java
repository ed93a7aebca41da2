/*
 * Asks for overlay data for a city, declaring the OVERLAY_POLYGONS feature and always reporting
 * support for manual selection.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class OverlayRequest extends BaseRequest2 {

    /**
     * No setter or constructor argument writes this, so every instance serializes
     * support_manual_selection as true.
     */
    private boolean mIsSupportManualSelection = true;

    @JsonCreator
    public OverlayRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                          @JsonProperty("client_details") ClientInfo clientInfo,
                          @JsonProperty("city_id")Long cityId) {
        super(whosAsking, cityId, clientInfo);
        // singletonList gives an immutable one-element list holding only OVERLAY_POLYGONS.
        setSupportedFeatures(Collections.singletonList("OVERLAY_POLYGONS"));
    }

    @JsonProperty("support_manual_selection")
    public boolean isSupportManualSelection() {
        return mIsSupportManualSelection;
    }
}
