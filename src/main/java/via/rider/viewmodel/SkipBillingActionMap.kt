/*
 * Maps both the OK and DISMISS buttons of the skip-billing announcement to view actions that fire
 * GetProposalSkipBillingAnnouncementErrorOkBtnEvent. Closing the announcement either way therefore
 * reaches the same handler.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class SkipBillingActionMap : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        this[AnnouncementButtonAction.OK] = ViewAction.builder()
            .apply { setEventClass(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java) }
            .build()

        // DISMISS gets its own built ViewAction instead of reusing the one stored for OK.
        this[AnnouncementButtonAction.DISMISS] = ViewAction.builder()
            .apply { setEventClass(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java) }
            .build()
    }
}
