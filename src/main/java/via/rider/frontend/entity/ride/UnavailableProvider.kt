/*
 * Holds a header, body, optional action and proposal type for an unavailable provider, each
 * nullable. proposalType maps to the JSON key proposal_type.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

data class UnavailableProvider(
        @JsonProperty("header")
        val header: String?,
        @JsonProperty("body")
        val body: String?,
        @JsonProperty("action")
        val action: UnavailableProvidersAction?,
        @JsonProperty("proposal_type")
        val proposalType: String?
)
