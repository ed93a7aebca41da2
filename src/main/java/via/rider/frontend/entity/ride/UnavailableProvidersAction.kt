/*
 * Describes an action by two nullable strings, its type and text.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

data class UnavailableProvidersAction(
        @JsonProperty("type")
        val type: String?,

        @JsonProperty("text")
        val text: String?
) {
    /**
     * Names RETRY; type stays a plain string, so compare it with RETRY.name.
     */
    enum class Type {
        RETRY
    }
}
