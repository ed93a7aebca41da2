/*
 * Models one JSON agreement with its id, title, url and description parts. The required flag
 * defaults to true only when the constructor is called without it.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementDetails(
    @param:JsonProperty("id") val id: String?,
    @param:JsonProperty("title") val title: String?,
    @param:JsonProperty("required") val required: Boolean? = true,
    @param:JsonProperty("url") val url: String?,
    @param:JsonProperty("description") val agreementDescriptionList: List<AgreementDescription>?,
)
