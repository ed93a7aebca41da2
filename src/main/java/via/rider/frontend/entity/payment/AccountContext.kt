/*
 * Serializes its optional nonce details under the JSON key nonce_details.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty

data class AccountContext(
        @get:JsonProperty("nonce_details")
        val nonceDetails: PaymentMethodNonce2?
)
