/*
 * Jackson-bound response for fetching concessions, mapping each property to a snake_case JSON key
 * and passing all but concessionIds up to BaseConcessionsResponse. No success flag is read here,
 * so the base gets null as its final argument.
 */
package via.rider.frontend.response.concessions

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.concessions.ConcessionActivityTitles
import via.rider.frontend.entity.rider.concessions.ConcessionDetails
import via.rider.frontend.response.BaseConcessionsResponse

/**
 * Arguments reach the base positionally, so their order must match its constructor's parameter
 * order.
 */
data class GetConcessionsResponse(
    @JsonProperty("uuid") override val uuid: String?,
    @JsonProperty("concession_ids") val concessionIds: List<Int>?,
    @JsonProperty("form_data") override val concessionActivityTitles: ConcessionActivityTitles?,
    @JsonProperty("concessions_data") override var concessionsSettings: List<ConcessionDetails>?,
    @JsonProperty("success_message") override val concessionSuccessMessage: String?
) : BaseConcessionsResponse(
    uuid,
    concessionsSettings,
    concessionSuccessMessage,
    concessionActivityTitles,
    null
)
