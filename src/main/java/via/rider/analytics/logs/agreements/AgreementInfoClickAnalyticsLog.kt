/*
 * Describes an agreement-info click event: construction fills the inherited parameters with the
 * originating screen and, when available, the agreement's id and url.
 */
package via.rider.analytics.logs.agreements

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.tracking.BaseAnalyticsLog

class AgreementInfoClickAnalyticsLog(fromScreen: AccessFromScreenEnum, data: AgreementDetailsUiData) : BaseAnalyticsLog() {
    override fun getName(): String = "agreement_info_click"
    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("access_from_screen", fromScreen.value)
                // With null agreementDetails both agreement keys are left out, so the event
                // carries only access_from_screen.
                data.agreementDetails?.also {
                    put("agreement_type", it.id)
                    put("agreement_url", it.url)
                }
            }
        })
    }
}
