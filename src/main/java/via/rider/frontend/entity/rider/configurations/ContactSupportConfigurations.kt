/*
 * Groups a header string, the contact support items and a list of legal sections, all read from
 * JSON. Each of them is nullable, so callers must handle any part being missing.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.support.account.ContactSupportItems
import via.rider.frontend.entity.support.account.ContactSupportLegalSection

data class ContactSupportConfigurations(
    @param:JsonProperty("header") val header: String?,
    @param:JsonProperty("contact_support_items") val contactSupportItems: ContactSupportItems?,
    @param:JsonProperty("legal_items") val legalItems: List<ContactSupportLegalSection>?,
)
