/*
 * Has the same shape as the delete-account body: the shared BaseRequest2 fields plus one
 * hard-coded supported feature.
 */
package via.rider.frontend.request.api

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/**
 * Request body that declares support for the intermodal second leg feature.
 */
class IntermodalSecondLegBody @JsonCreator constructor(
        @JsonProperty(value = "whos_asking")  whoAmI: WhoAmI?,
        @JsonProperty(value = "city_id") cityId: Long?,
        @JsonProperty(value = "client_details") clientDetails: ClientInfo?
) : BaseRequest2(whoAmI, cityId, clientDetails) {
    /**
     * Assigned in init, after the superclass constructor, so each new instance starts with only
     * this feature.
     */
    init {
        supportedFeatures = listOf("INTERMODAL_SECOND_LEG")
    }
}
