/*
 * Jackson-mapped name and value pair; both are non-null Strings.
 */
package via.rider.frontend.entity.rider.e

import com.fasterxml.jackson.annotation.JsonProperty

data class ScanTicketDetails(
    @JsonProperty("name") val name: String,
    @JsonProperty("value") val value: String
)
