/*
 * Carries an event id, read and written under the JSON key id.
 */
package via.rider.frontend.request

import com.fasterxml.jackson.annotation.JsonProperty

class AppEventInfo(
    @param:JsonProperty(value = "id")
    @get:JsonProperty(value = "id")
    val id: String?,
)
