/*
 * Describes a click on the apply control of a concessions toggle input field, recording toggle
 * name and location and, only when non-empty, the required and optional field lists.
 */
package via.rider.analytics.logs.concessions

import via.rider.tracking.BaseAnalyticsLog

class ConcessionToggleInputFieldApplyClick(toggleName : String?, toggleLocation : String?, listRequiredFields : String?, listOptionalFields : String?) : BaseAnalyticsLog() {
    override fun getName(): String = "concessions_toggle_input_field_apply_click"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("toggle_name",toggleName)
                put("toggle_location", toggleLocation)

                // isNullOrEmpty skips both null and "", so an absent list never appears as a key.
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
