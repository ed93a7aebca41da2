/*
 * A Jackson-mapped body for a ticket purchase. The @JsonCreator constructor binds each key and
 * passes identity fields to BaseRequest2. It keeps the payment nonce and the tickets map as
 * read-only properties written under the same keys.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethodNonce2
import via.rider.frontend.request.api.BaseRequest2

class PurchaseTicketsBody @JsonCreator
constructor(
        @JsonProperty("whos_asking") whoAmI: WhoAmI?,
        @JsonProperty("city_id") cityId: Long?,
        @JsonProperty("client_details") clientDetails: ClientInfo?,
        @JsonProperty("nonce_details") nonceDetails: PaymentMethodNonce2?,
        @JsonProperty("tickets") tickets: Map<String, Int>?
) : BaseRequest2(whoAmI, cityId, clientDetails) {
    // nonce_details may be null.
    @get:JsonProperty("nonce_details")
    val nonceDetails: PaymentMethodNonce2? = nonceDetails

    // The String-to-Int map is stored as passed, and null is allowed here.
    @get:JsonProperty("tickets")
    val tickets: Map<String, Int>? = tickets
}
