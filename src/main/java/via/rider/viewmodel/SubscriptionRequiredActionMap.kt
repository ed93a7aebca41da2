/*
 * Maps only the OPEN_SUBSCRIPTION_FORM button to a view action that fires
 * GetProposalSubscriptionRequiredErrorOkBtnEvent. OK, DISMISS and every other button have no
 * entry, so looking them up returns null.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class SubscriptionRequiredActionMap : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        this[AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM] = ViewAction.builder()
            .apply { setEventClass(GetProposalSubscriptionRequiredErrorOkBtnEvent::class.java) }
            .build()
    }
}
