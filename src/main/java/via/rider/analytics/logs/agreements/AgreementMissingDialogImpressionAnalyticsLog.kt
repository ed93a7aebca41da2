/*
 * Describes the impression of a dialog about missing agreements; construction records the
 * originating screen and stores the missingAgreements text unchanged under
 * missing_agreement_types.
 */
package via.rider.analytics.logs.agreements

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.BaseAnalyticsLog

class AgreementMissingDialogImpressionAnalyticsLog(fromScreen: AccessFromScreenEnum, missingAgreements: String): BaseAnalyticsLog() {
    override fun getName(): String = "agreement_missing_dialog_impression"
    override fun getType(): String = MParticle.EventType.Other.toString()

    init {
        // The temporary map is filled in its own init block, then copied into parameters.
        parameters.putAll(object : HashMap<String, String>() {
            init {
                put("access_from_screen", fromScreen.value)
                put("missing_agreement_types", missingAgreements)
            }
        })
    }
}
