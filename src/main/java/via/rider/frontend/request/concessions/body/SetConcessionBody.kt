/*
 * A Jackson-mapped body that enables or disables one concession. The @JsonCreator constructor
 * binds each snake_case key and forwards the identity fields to BaseRequest2. It stores the rest
 * as read-only properties whose getters write the same keys back out.
 */
package via.rider.frontend.request.concessions.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.api.BaseRequest2

class SetConcessionBody @JsonCreator
constructor(
        @JsonProperty("whos_asking") whoAmI: WhoAmI?,
        @JsonProperty("city_id") cityId: Long?,
        @JsonProperty("client_details") clientDetails: ClientInfo?,
        @JsonProperty("rider_id") riderId: Long?,
        @JsonProperty("concession_id") concessionId: Int,
        @JsonProperty("enable") enable: Boolean,
        @JsonProperty("input_fields") inputFields: ArrayList<Map<String, String>>?
) : BaseRequest2(whoAmI, cityId, clientDetails) {
    // The getter key matches the constructor's rider_id.
    @get:JsonProperty("rider_id")
    val riderId: Long? = riderId

    // concession_id and enable are non-nullable, unlike rider_id and input_fields.
    @get:JsonProperty("concession_id")
    val concessionId: Int = concessionId

    @get:JsonProperty("enable")
    val enable: Boolean = enable

    // Each list entry is a string-to-string map and is kept exactly as passed. A null list stays
    // null.
    @get:JsonProperty("input_fields")
    val inputFields: ArrayList<Map<String, String>>? = inputFields
}
