/*
 * Names an API entry and its timeout, both nullable as read from JSON.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty

data class ApiConfig(
    @param:JsonProperty("name") val name: String?,
    @param:JsonProperty("timeout") val timeout: Int?
)
