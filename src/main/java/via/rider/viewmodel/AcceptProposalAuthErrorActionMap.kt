/*
 * Maps the announcement's OK button to a view action that fires AcceptProposalAuthErrorOkBtnEvent.
 * The map is filled once in init, so a lookup for any other button returns null.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class AcceptProposalAuthErrorActionMap : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        this[AnnouncementButtonAction.OK] = ViewAction.builder()
            .apply { setEventClass(AcceptProposalAuthErrorOkBtnEvent::class.java) }
            .build()
    }
}
