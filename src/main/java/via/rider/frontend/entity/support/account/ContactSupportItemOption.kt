/*
 * One contact option read from JSON, with phone, email, sub-service name and default marking.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * is_default is bound on both parameter and getter because Jackson would otherwise name the
 * isDefault getter's property differently.
 */
data class ContactSupportItemOption(
    @JsonProperty("sub_service_name") val subServiceName: String?,
    @JsonProperty("label") val label: String?,
    @JsonProperty("icon_url") val iconUrl: String?,
    @JsonProperty("phone") val phone: String?,
    @JsonProperty("email") val mail: String?,
    @param:JsonProperty("is_default") @get:JsonProperty("is_default") val isDefault: Boolean,
    @JsonProperty("type") var type: ContactSupportType?
)
