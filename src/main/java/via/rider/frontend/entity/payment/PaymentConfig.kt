/*
 * Jackson builds this through the annotated constructor from the keys stage, env and extra_params,
 * and writes the same keys back. The extraDetails property travels as extra_params, not under its
 * own name.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class PaymentConfig @JsonCreator constructor(
        @param:JsonProperty("stage")
        @get:JsonProperty("stage")
        val stage: String?,
        @param:JsonProperty("env")
        @get:JsonProperty("env")
        val env: String?,
        @param:JsonProperty("extra_params")
        @get:JsonProperty("extra_params")
        val extraDetails: Map<String, String>?)
