/*
 * Describes one leg of a trip preview: its type, duration, and line and service display data.
 * Every field defaults to null, and the three JsonIgnore flags below read only type.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.activities.multileg.MultiLegType

@Suppress("LongParameterList")
data class LegPreview(
        @JsonProperty("type")
        val type: String? = null,

        @JsonProperty("duration")
        val duration: Int? = null,

        @JsonProperty("line_icon_url")
        val lineIconUrl: String? = null,

        @JsonProperty("line_name")
        val lineName: String? = null,

        @JsonProperty("line_color")
        val lineColor: String? = null,

        @JsonProperty("service_name")
        val serviceName: String? = null,

        @JsonProperty("service_icon_url")
        val serviceIconUrl: String? = null
) : Serializable {

    /**
     * False for both a null and an empty type; any non-empty string counts as valid.
     */
    @get:JsonIgnore
    val isValid: Boolean
        get() =  type?.isNotEmpty() ?: false

    /**
     * Exact string equality with MultiLegType.VIA.type, so a difference in case gives false.
     */
    @get:JsonIgnore
    val isViaType: Boolean
        get() = MultiLegType.VIA.type == type

    /**
     * Same exact comparison as isViaType, against MultiLegType.WALKING.type.
     */
    @get:JsonIgnore
    val isWalkingType: Boolean
        get() = MultiLegType.WALKING.type == type
}
