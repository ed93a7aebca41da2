package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.concessions.ConcessionActivityTitles
import via.rider.frontend.entity.rider.concessions.ConcessionDetails
import via.rider.infra.frontend.response.BaseResponse

/**
 * Subclasses pass the uuid through to BaseResponse; concessionsSettings is var so it can be
 * replaced after parsing, while every other field stays fixed once Jackson builds the object.
 */
abstract class BaseConcessionsResponse(@JsonProperty("uuid") val uuid:String?,
                        @JsonProperty("concessions_data")  var concessionsSettings: List<ConcessionDetails>?,
                        @JsonProperty("success_message") val concessionSuccessMessage: String?,
                        @JsonProperty("form_data") val concessionActivityTitles: ConcessionActivityTitles?,
                        @JsonProperty("success") val success: Boolean?) : BaseResponse(uuid)
