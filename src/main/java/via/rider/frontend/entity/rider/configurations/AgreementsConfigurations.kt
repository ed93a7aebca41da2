/*
 * Holds the agreement list and an error message string, both read from JSON and both nullable.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementsConfigurations(
    @param:JsonProperty("error_message") val error: String?,
    @param:JsonProperty("agreements") val agreementsList: List<AgreementDetails>?,
)
