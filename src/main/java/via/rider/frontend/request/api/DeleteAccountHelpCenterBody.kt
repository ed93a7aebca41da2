/*
 * Builds a body with the shared identity, city and client fields from BaseRequest2, plus a fixed
 * one-item feature list.
 */
package via.rider.frontend.request.api

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/**
 * Request body that declares support for the delete-account help center feature.
 */
class DeleteAccountHelpCenterBody @JsonCreator constructor(
        @JsonProperty(value = "whos_asking") whoAmI: WhoAmI?,
        @JsonProperty(value = "city_id")cityId: Long?,
        @JsonProperty(value = "client_details") clientDetails: ClientInfo?
) : BaseRequest2(whoAmI, cityId, clientDetails) {
    /**
     * This runs after the BaseRequest2 constructor, so the list replaces whatever value
     * supportedFeatures held before.
     */
    init {
        supportedFeatures = listOf("DELETE_ACCOUNT_HELP_CENTER")
    }
}
