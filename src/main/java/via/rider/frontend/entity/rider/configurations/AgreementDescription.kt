/*
 * One piece of agreement description text, paired with its font type string from JSON.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementDescription(
    @param:JsonProperty("value") val value: String?,
    @param:JsonProperty("font_type")val fontType: String?,
)
