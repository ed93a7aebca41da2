/*
 * Builds the share app button click analytics event, recording the source screen's value, the
 * sharing flow and a possibly null referral code under fixed parameter keys.
 */
package via.rider.analytics.logs.account

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.BaseAnalyticsLog

class ShareAppButtonAnalyticsLog(
    source: AccessFromScreenEnum,
    sharingFlow: String,
    referralCode: String?
) : BaseAnalyticsLog() {
    init {
        // The entries of this anonymous HashMap are copied into the base log's parameters.
        getParameters().putAll(object : HashMap<String, String?>() {
            init {
                put("access_from_screen", source.getValue())
                put("sharing_flow", sharingFlow)
                put("referral_code_value", referralCode)
            }
        })
    }

    override fun getName(): String {
        return "share_app_button_click"
    }
}
