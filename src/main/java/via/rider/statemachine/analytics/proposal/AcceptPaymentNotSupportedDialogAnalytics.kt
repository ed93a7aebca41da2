/*
 * Reports the negative button of the payment-not-supported booking blocker as an Other-type
 * book_ride_dialog_click event, the same name the positive-button logger uses. Every parameter is
 * a constant, so each click sends the same values: action ChangePaymentMethod with result Back,
 * plus the blocker type, the book-with-debit source and the proposal access screen.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.rider.tracking.events.BookRideDialogAction
import via.rider.tracking.events.BookRideDialogResult
import via.rider.tracking.events.BookRideDialogSource
import via.rider.tracking.events.BookRideDialogType
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class]
)
class AcceptPaymentNotSupportedDialogAnalytics : EventAnalyticsLog<AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent>() {
    override fun getName(
        previousState: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
    ): String {
        return "book_ride_dialog_click"
    }

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
    ) {
        // Unlike the positive button, the action does not depend on the event, whose payload is
        // not read here.
        addParameter("action", BookRideDialogAction.ChangePaymentMethod.value)
        addParameter("result", BookRideDialogResult.Back.value)
        addParameter("type", BookRideDialogType.BookingBlocker.value)
        addParameter("source", BookRideDialogSource.BookWithDebit.value)
        addParameter("access_from_screen", AccessFromScreenEnum.Proposal.value)
    }
}
