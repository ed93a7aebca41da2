/*
 * A Jackson-mapped body for fetching concessions. The @JsonCreator constructor binds each
 * snake_case key, passes the shared identity fields to BaseRequest2, and keeps only rider_id
 * itself.
 */
package via.rider.frontend.request.concessions.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.api.BaseRequest2

class GetConcessionsBody @JsonCreator
constructor(
        @JsonProperty("whos_asking") whoAmI: WhoAmI?,
        @JsonProperty("city_id") cityId: Long?,
        @JsonProperty("client_details") clientDetails: ClientInfo?,
        @JsonProperty("rider_id") riderId: Long?
) : BaseRequest2(whoAmI, cityId, clientDetails) {
    // The getter annotation writes the key as rider_id, the same name the constructor reads.
    @get:JsonProperty("rider_id")
    val riderId: Long? = riderId
}
