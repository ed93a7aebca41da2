/*
 * Wraps reading a confirm event's proposal type as a Supplier, so ConfirmProposalAnalytics can
 * pass it to ObjectUtils.resolveOrNull.
 */
package via.rider.statemachine.analytics.proposal

import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.infra.utils.Supplier

internal class ProposalTypeSupplier(private val event: ClickConfirmProposalButtonEvent) :
    Supplier<String?> {
    override fun get(): String? {
        return event.payload.proposal.proposalType
    }
}
