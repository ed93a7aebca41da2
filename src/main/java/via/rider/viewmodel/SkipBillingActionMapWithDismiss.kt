/*
 * Fills OK and DISMISS with separately built view actions that both fire
 * GetProposalSkipBillingAnnouncementErrorOkBtnEvent. As a result, dismissing the announcement is
 * handled exactly like confirming it.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class SkipBillingActionMapWithDismiss : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        this[AnnouncementButtonAction.OK] = ViewAction.builder()
            .apply { setEventClass(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java) }
            .build()

        // Without this entry, a lookup for DISMISS would return null.
        this[AnnouncementButtonAction.DISMISS] = ViewAction.builder()
            .apply { setEventClass(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java) }
            .build()
    }
}
