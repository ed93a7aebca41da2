/*
 * Maps the rider configuration JSON into one immutable object through a @JsonCreator constructor,
 * with each parameter bound to a snake_case key such as app_configurations or
 * help_center_configuration. The @get:JsonProperty on each val writes the same key back on
 * serialization, so those fields keep their JSON names in both directions. The uuid goes only to
 * BaseResponse, and integrations is a bare parameter copied into a body property.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations
import via.rider.frontend.entity.rider.configurations.Integration
import via.rider.frontend.entity.rider.configurations.LoginSignUpSettings
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfig
import via.rider.frontend.entity.rider.configurations.RiderConfiguration
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata
import via.rider.infra.frontend.response.BaseResponse

/**
 * showNextRides is the only non-nullable field, a plain Boolean; every other field is nullable, so
 * callers must handle null for any of them.
 */
class GetRiderConfigurationResponse @JsonCreator constructor(
    @JsonProperty("uuid") uuid: String?,
    @JsonProperty("links") @get:JsonProperty("links") val links: RiderConfigurationLinks?,
    @JsonProperty("integrations") integrations: Map<String, Integration>?,
    @JsonProperty("app_configurations") @get:JsonProperty("app_configurations") val appConfigurationMap: RiderConfiguration?,
    @JsonProperty("menu_metadata") @get:JsonProperty("menu_metadata") val menuMetadata: MenuMetadata?,
    @JsonProperty("login_configurations") @get:JsonProperty("login_configurations") val loginConfigurations: LoginSignUpSettings?,
    @JsonProperty("show_next_rides") @get:JsonProperty("show_next_rides") val showNextRides: Boolean,
    @JsonProperty("signup_configurations") @get:JsonProperty("signup_configurations") val signUpConfigurations: SignUpConfigurations?,
    @JsonProperty("agreements_configuration") @get:JsonProperty("agreements_configuration") val agreementsConfigurations: AgreementsConfigurations?,
    @JsonProperty("phone_verification_configuration") @get:JsonProperty("phone_verification_configuration") val phoneVerificationConfigurations: PhoneVerificationConfig?,
    @JsonProperty("help_center_configuration") @get:JsonProperty("help_center_configuration") val contactSupportConfigurations: ContactSupportConfigurations?) : BaseResponse(uuid) {
    val integrations: Map<String, Integration>? = integrations
}
