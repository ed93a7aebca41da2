/*
 * Nullable name, description and type of a sub-service, read from JSON and Java-serializable.
 */
package via.rider.frontend.entity.rider.services

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ActiveSubService(
    @JsonProperty("name") val name: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("type") val type: String?,
) : Serializable
