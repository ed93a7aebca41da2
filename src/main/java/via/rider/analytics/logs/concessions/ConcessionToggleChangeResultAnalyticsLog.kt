/*
 * Describes the outcome of a concessions toggle change, recording toggle name, resulting state and
 * result text, plus the required and optional field lists when non-empty.
 */
package via.rider.analytics.logs.concessions

import via.rider.tracking.BaseAnalyticsLog

class ConcessionToggleChangeResultAnalyticsLog(
    toggleName: String?,
    toogleStateResult: String?,
    result: String?,
    listRequiredFields: String?,
    listOptionalFields: String?,
) : BaseAnalyticsLog() {
    override fun getName(): String = "concessions_toggle_change_result"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("toggle_name", toggleName)
                put("toggle_state_result", toogleStateResult)
                put("result", result)

                // Null and empty lists are treated alike: for "" the key is skipped, whereas
                // result is put even when null.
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
