/*
 * Jackson-mapped activation flag with an id.
 */
package via.rider.frontend.entity.rider.e

import com.fasterxml.jackson.annotation.JsonProperty

class ActivationState {

    /**
     * Starts false, not null, although JSON may set null.
     */
    @JsonProperty("activated")
    var activated: Boolean? = false

    @JsonProperty("id")
    var id: String? = ""
}
