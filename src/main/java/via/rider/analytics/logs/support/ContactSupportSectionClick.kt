/*
 * Logs a click on a contact-support section, recording the origin and section type; the type is
 * non-null, while the origin may be stored as null.
 */
package via.rider.analytics.logs.support

import via.rider.tracking.BaseAnalyticsLog

class ContactSupportSectionClick(origin: String?, contactSupportSectionType: String) : BaseAnalyticsLog() {

    override fun getName() = "contact_support_section_click"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("origin", origin)
                put("contact_support_section_type", contactSupportSectionType)
            }
        })
    }
}
