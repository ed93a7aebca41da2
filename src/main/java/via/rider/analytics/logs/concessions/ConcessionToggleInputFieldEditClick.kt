/*
 * Logs an edit click on a concession toggle's input field, storing the toggle's name and location
 * and, when present, its required and optional field lists.
 */
package via.rider.analytics.logs.concessions

import via.rider.tracking.BaseAnalyticsLog

class ConcessionToggleInputFieldEditClick(
    toggleName: String?,
    toggleLocation: String?,
    listRequiredFields: String?,
    listOptionalFields: String?
) : BaseAnalyticsLog() {

    override fun getName() = "concessions_toggle_input_field_edit_click"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("toggle_name", toggleName)
                put("toggle_location", toggleLocation)
                // A null or empty list leaves its key out, while the toggle name and location are
                // always put, even when null.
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
