/*
 * Describes a concessions toggle change, recording toggle name, resulting state and location, and
 * adding the required and optional field lists only when they are non-empty.
 */
package via.rider.analytics.logs.concessions

import via.rider.tracking.BaseAnalyticsLog

class ConcessionToggleChangeAnalyticsLog(
    toggleName: String?,
    toogleStateResult: String?,
    toggleLocation: String?,
    listRequiredFields: String?,
    listOptionalFields: String?,
) : BaseAnalyticsLog() {
    override fun getName(): String = "concessions_toggle_change"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("toggle_name", toggleName)
                put("toggle_state_result", toogleStateResult)
                put("toggle_location", toggleLocation)

                // A null or empty list leaves its key out entirely, unlike the three toggle
                // values, which are put even when null.
                if (!listRequiredFields.isNullOrEmpty()) {
                    put("list_fields_required", listRequiredFields)
                }

                if (!listOptionalFields.isNullOrEmpty()) {
                    put("list_fields_optional", listOptionalFields)
                }
            }
        })
    }
}
