/*
 * Logs a contact-support action click with its origin, action type, sub-service name and default
 * flag; only the sub-service name goes through nullIfEmpty, and the others are stored as given,
 * null included.
 */
package via.rider.analytics.logs.support

import via.rider.tracking.BaseAnalyticsLog

class ContactSupportActionClick(
    origin: String?,
    contactSupportActionType: String,
    subServiceName: String?,
    isDefault: String?
) : BaseAnalyticsLog() {

    override fun getName() = "contact_support_action_click"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("origin", origin)
                put("contact_support_action_type", contactSupportActionType)
                put("sub_service_name", nullIfEmpty(subServiceName))
                put("is_default", isDefault)
            }
        })
    }
}
