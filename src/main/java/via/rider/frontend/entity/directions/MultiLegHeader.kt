/*
 * Serializable, Jackson-mapped header holding a label, text and a nested TimeAndZone, all
 * nullable.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class MultiLegHeader (

	@JsonProperty("label") val label : String?,
	@JsonProperty("time") val time : TimeAndZone?,
	@JsonProperty("text") val text : String?
) : Serializable
