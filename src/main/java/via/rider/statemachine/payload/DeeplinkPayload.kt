package via.rider.statemachine.payload

import via.rider.model.ProposalDeeplinkWrapper

/**
 * Payload of a received proposal deeplink.
 */
class DeeplinkPayload(val proposalDeeplink: ProposalDeeplinkWrapper)
