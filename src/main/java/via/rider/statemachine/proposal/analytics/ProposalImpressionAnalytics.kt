/*
 * Builds a proposal impression analytics event for one ride proposal shown at a given list
 * position. All parameters are collected once, in the init block, from the proposal, its
 * container, the A/B testing repository and a clock reading taken at construction, so the event
 * reflects the moment the object was created. Optional fields are added only when present, while
 * the QR, WAV, low emission and original price flags are always written. Preschedule flags are
 * added last by passing the collected parameters to PrescheduleAnalyticsUtils.
 */
package via.rider.statemachine.proposal.analytics

import android.text.TextUtils
import com.mparticle.MParticle
import hall.georgia.R
import java.math.BigDecimal
import java.util.Locale
import via.rider.ViaRiderApplication
import via.rider.tracking.BaseAnalyticsLog
import via.rider.analytics.helpers.PrescheduleAnalyticsUtils
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.locator.RepositoryProvider as RepositoriesContainer

class ProposalImpressionAnalytics constructor(
        private val rideProposalContainer: RideProposalContainer,
        private val proposalPosition: Int,
        private val currencyCode: String?,
        private val doEtaAtProposalName:String,
        isDoEtaPredicatedByAlgoName:Boolean
) : BaseAnalyticsLog() {

    override fun getType(): String = MParticle.EventType.Other.toString()
    override fun getName() = "proposal_impression"

    init {
        addProposalParameters()
    }

    private fun addProposalParameters() {
        val rideProposal = rideProposalContainer.proposal
        val rideSupplier = rideProposalContainer.rideSupplier
        // A single timestamp taken here is the reference point for the pickup ETA difference.
        val now = System.currentTimeMillis()
        rideProposal.run {
            if (proposalUUID != null) {
                addParameter("proposal_uuid", proposalUUID)
            }
            if (proposalId != null) {
                addParameter("proposal_id", proposalId.toString())
            }
            if (rideSupplier != null) {
                addParameter("ride_supplier", rideSupplier.name.lowercase(Locale.getDefault()))
            }

            rideInfo?.pickup?.etaTime?.let {
                // The ETA is treated as epoch seconds, scaled to milliseconds and turned into
                // minutes from now: an ETA 300 seconds ahead gives 300000 / 60000 = 5.0;
                // fractional seconds are dropped by toLong.
                val etaTimeDiff = (it.toDouble().toLong() * 1000 - now).toDouble() / (60f * 1000f)
                // Formatting uses Locale.ENGLISH so the decimal separator does not follow the
                // device locale.
                val prescheduledEtaTimeDiffStr = String.format(Locale.ENGLISH, ViaRiderApplication.getInstance().resources.getString(R.string.proposal_pu_eta_formatter),
                        etaTimeDiff)
                addParameter("pu_eta", prescheduledEtaTimeDiffStr)
            }
            rideInfo?.pickup?.run {
                addParameter("walking_distance", walkingDistanceInMeters.toString())
            }
            rideInfo?.tollRoadText?.run {
                addParameter("toll_cost", this)
            }

            // QR is Yes only when the van info has a QR code and the proposal's display flag is
            // set.
            addParameter("is_qr", if (hasQrBadge(this)) "Yes" else "No")
            addParameter("is_wav", if (rideProposalContainer.isWav) "True" else "False")

            rideInfo?.let {
                addParameter("ride_cost", getRideCostAmount(it).toString())
            }
            addParameter("ride_cost_currency", currencyCode)
            addParameter("proposal_position", proposalPosition.toString())
            rideInfo?.originalPrice?.let {
                // Divided by 100 with no sign check, e.g. 1999 gives 19.99.
                addParameter("original_ride_cost", (it.toInt() / 100.0).toString())
            }

            val abTestingRepository = RepositoriesContainer.getInstance().abTestingRepository
            // Yes only when the repository exists and the proposalOriginalPrice test is enabled; a
            // missing repository gives No.
            addParameter("lp_proposal_original_price", if (abTestingRepository?.isABBooleanEnabled("proposalOriginalPrice") == true) "Yes" else "No")

            addParameter("is_low_emission", if (isLowEmission) "Yes" else "No")

            // The drop-off ETA pair is added only when a name was requested and a text with
            // exactly that name exists; otherwise both keys are left out.
            if (!TextUtils.isEmpty(doEtaAtProposalName)){
                rideProposalContainer.doEtaInfo?.doEtaTexts?.let {
                    if (it.isNotEmpty()){
                       // compares each text's own name with the requested ETA name
                       (rideProposalContainer.doEtaInfo)?.doEtaTexts?.find { it.name == doEtaAtProposalName }?.let {
                            addParameter("do_eta_key", doEtaAtProposalName)
                            addParameter("do_eta_value", it.text)
                       }

                    }

                }
            }

            rideProposalContainer.doEtaInfo?.let {
                // Left out when the container has no ETA info or the flag is null.
                it.isDoEtaPredicatedByAlgo?.let {
                    addParameter("is_do_eta_predicted_by_algo", if(it) "True" else "False")
                }
            }
        }
        PrescheduleAnalyticsUtils.addPreschedulingFlags(parameters)
    }

    /**
     * Positive costs are read as cents and divided by 100, e.g. 1250 gives 12.5; zero or negative
     * values pass through unchanged, e.g. -3 gives -3.0.
     */
    private fun getRideCostAmount(rideInfo: RideInfo) = BigDecimal.valueOf(if (rideInfo.rideCost.toInt() > 0) rideInfo.rideCost.toInt() / 100.0 else rideInfo.rideCost.toInt().toDouble()).toDouble()

    private fun hasQrBadge(proposal: RideProposal) = proposal.rideInfo?.vanInfo?.qrCode != null && proposal.isQrBadgeDisplayed
}
