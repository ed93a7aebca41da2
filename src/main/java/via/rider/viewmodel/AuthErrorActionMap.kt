/*
 * Maps the OK button to a view action that fires GetProposalAuthErrorOkBtnEvent. Because this is a
 * plain HashMap, a lookup for any other button returns null.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class AuthErrorActionMap : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        this[AnnouncementButtonAction.OK] = ViewAction.builder()
            .apply { setEventClass(GetProposalAuthErrorOkBtnEvent::class.java) }
            .build()
    }
}
