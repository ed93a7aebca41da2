/*
 * Jackson-mapped concession flag pair; canShowOnMap is true only when show_on_map is exactly true
 * and concession_id present.
 */
package via.rider.frontend.concession

import com.fasterxml.jackson.annotation.JsonProperty

data class ConcessionToggle(
    @JsonProperty("show_on_map") val showOnMap: Boolean?,
    @JsonProperty("concession_id") val concessionId: Int?
) {
    fun canShowOnMap() = showOnMap == true && concessionId != null
}
