/*
 * Groups legal links under one label and icon. Links is a var, so the list can be replaced after
 * construction.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

data class ContactSupportLegalSection (
        @param:JsonProperty(value = "label") val label: String?,
        @param:JsonProperty(value = "icon_url") val iconUrl: String?,
        @param:JsonProperty(value = "links") var links: List<ContactSupportLegalLink>?
)
