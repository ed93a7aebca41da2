/*
 * Reports that ride proposals arrived, with the proposal uuid and two counts converted to text.
 */
package via.rider.analytics.logs.trip

import com.mparticle.MParticle

import via.rider.tracking.BaseAnalyticsLog

class ProposalReceivedAnalyticsLog(
    uuid: String?,
    proposalsCount: Int?,
    publicTransportProposals: Int?
) : BaseAnalyticsLog() {
    /**
     * Unlike the other events here, this one reports mParticle's Transaction event type instead of
     * the type the base class gives.
     */
    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }
    override fun getName(): String {
        return "ProposalReceived"
    }

    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put(PARAMETER_UUID, uuid)
                put(PARAMETER_PROPOSALS_COUNT, proposalsCount.toString())
                // A null count becomes the text "null", not zero and not a missing key.
                put(PARAMETER_PT_PROPOSALS, publicTransportProposals.toString())
            }
        })
    }

    companion object {
        private const val PARAMETER_UUID = "uuid"
        private const val PARAMETER_PROPOSALS_COUNT = "total_proposal_ctr"
        private const val PARAMETER_PT_PROPOSALS = "total_pt_proposals"
    }
}
