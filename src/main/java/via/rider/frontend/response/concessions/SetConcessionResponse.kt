/*
 * Jackson-bound response to setting a concession, forwarding uuid, success, settings and message
 * to BaseConcessionsResponse while fixing concession activity titles to null.
 */
package via.rider.frontend.response.concessions

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.concessions.ConcessionDetails
import via.rider.frontend.response.BaseConcessionsResponse

/**
 * Named arguments keep this mapping independent of the base constructor's parameter order, and
 * concessionsSettings is var so it can be replaced after parsing.
 */
data class SetConcessionResponse(
    @JsonProperty("uuid") override val uuid: String?,
    @JsonProperty("success") override val success: Boolean?,
    @JsonProperty("concessions_data") override var concessionsSettings: List<ConcessionDetails>?,
    @JsonProperty("success_message") override val concessionSuccessMessage: String?
    ) : BaseConcessionsResponse(
    uuid = uuid,
    concessionsSettings = concessionsSettings,
    concessionSuccessMessage = concessionSuccessMessage,
    concessionActivityTitles = null,
    success = success
)
