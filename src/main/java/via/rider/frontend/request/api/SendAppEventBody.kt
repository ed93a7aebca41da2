package via.rider.frontend.request.api

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.AppEventInfo

/**
 * Request body for sending an app event.
 */
class SendAppEventBody @JsonCreator constructor(
    @JsonProperty(value = "whos_asking") whoAmI: WhoAmI?,
    @JsonProperty(value = "city_id") cityId: Long?,
    @JsonProperty(value = "client_details") clientDetails: ClientInfo?,
    @JsonProperty(value = "event_type")
    @get:JsonProperty(value = "event_type")
    val eventType: String,
    @JsonProperty(value = "event_info")
    @get:JsonProperty(value = "event_info")
    val eventInfo: AppEventInfo,
) : BaseRequest2(whoAmI, cityId, clientDetails)
