/*
 * Groups a contact channel's type, label, icon and two option lists read from JSON.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * type and validOptions are var, so they can be reassigned after deserialization; showDefault is
 * the only non-null field.
 */
data class ContactSupportItem(
    @JsonProperty("type") var type: ContactSupportType?,
    @JsonProperty("label") val label: String?,
    @JsonProperty("icon_url") val iconUrl: String?,
    @JsonProperty("show_additional_default_support_options") val showDefault: Boolean,
    @JsonProperty("options") val options: List<ContactSupportItemOption>?,
    @JsonProperty("valid_options") var validOptions: List<ContactSupportItemOption>?
)
