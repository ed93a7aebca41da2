/*
 * Jackson-mapped call-to-action with four nullable strings read from the button_text,
 * package_name, type and url keys.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty

data class CallToAction(

	@JsonProperty("button_text") val buttonText : String?,
	@JsonProperty("package_name") val packageName : String?,
	@JsonProperty("type") val type : String?,
	@JsonProperty("url") val url : String?
)
