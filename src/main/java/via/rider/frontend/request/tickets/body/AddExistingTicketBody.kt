/*
 * A Jackson-mapped body for adding existing tickets. Identity fields go to BaseRequest2 and the
 * ticket list is kept here.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.e.ScanTicketDetails
import via.rider.frontend.request.api.BaseRequest2

class AddExistingTicketBody @JsonCreator
constructor(
        @JsonProperty("whos_asking") whoAmI: WhoAmI?,
        @JsonProperty("city_id") cityId: Long?,
        @JsonProperty("client_details") clientDetails: ClientInfo?,
        @JsonProperty("ticket_details") ticketsDetails: List<ScanTicketDetails>
) : BaseRequest2(whoAmI, cityId, clientDetails) {
    // The serialized key is ticket_details, singular, while the Kotlin property is ticketsDetails,
    // so JSON readers must use the annotated key. The list is non-nullable in both directions.
    @get:JsonProperty("ticket_details")
    val ticketsDetails: List<ScanTicketDetails> = ticketsDetails
}
