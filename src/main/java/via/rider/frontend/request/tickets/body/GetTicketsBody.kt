/*
 * A Jackson-mapped body for fetching tickets. Identity fields go to BaseRequest2, and rider_id is
 * stored here under the same key it is read from.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.api.BaseRequest2

class GetTicketsBody @JsonCreator
constructor(
        @JsonProperty("whos_asking") whoAmI: WhoAmI?,
        @JsonProperty("city_id") cityId: Long?,
        @JsonProperty("client_details") clientDetails: ClientInfo?,
        @JsonProperty("rider_id") riderId: Long?
) : BaseRequest2(whoAmI, cityId, clientDetails) {
    // rider_id may be null, just as the constructor allows.
    @get:JsonProperty("rider_id")
    val riderId: Long? = riderId
}
