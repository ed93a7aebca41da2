/*
 * Abstract Jackson-mapped base for concessions responses: each constructor parameter binds one
 * snake_case JSON key, and the uuid is also passed up to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.concessions.ConcessionActivityTitles
import via.rider.frontend.entity.rider.concessions.ConcessionDetails
import via.rider.infra.frontend.response.BaseResponse

/**
 * All properties are open so subclasses can override them; concessionsSettings alone is a var, so
 * it can be reassigned after construction.
 */
abstract class BaseConcessionsResponse(@JsonProperty("uuid") open val uuid:String?,
                        @JsonProperty("concessions_data")  open var concessionsSettings: List<ConcessionDetails>?,
                        @JsonProperty("success_message") open val concessionSuccessMessage: String?,
                        @JsonProperty("form_data") open val concessionActivityTitles: ConcessionActivityTitles?,
                        @JsonProperty("success") open val success: Boolean?) : BaseResponse(uuid)
