/*
 * Holds one legal link as read from JSON through constructor parameters. Every property is
 * nullable, so an absent key leaves that property null instead of failing construction.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentConfig

/**
 * The type is decoded as a LegalLinkType and webview_state as a nested PaymentConfig object, not
 * as plain strings.
 */
data class ContactSupportLegalLink (
        @param:JsonProperty(value = "id") val id: String?,
        @param:JsonProperty(value = "label") val label: String?,
        @param:JsonProperty(value = "url") val url: String?,
        @param:JsonProperty(value = "icon_url") val iconUrl: String?,
        @param:JsonProperty(value = "type") val type: LegalLinkType?,
        @param:JsonProperty(value = "webview_state") val webViewState: PaymentConfig?,
        @param:JsonProperty(value = "is_fullscreen") val isFullScreen: Boolean?
)
