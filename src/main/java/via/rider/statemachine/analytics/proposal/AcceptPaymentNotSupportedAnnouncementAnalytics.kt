/*
 * Reports the positive button of the payment-not-supported booking blocker as an Other-type
 * book_ride_dialog_click event. The result, type, source and access screen are fixed, and only the
 * action varies, read from the announcement carried in the event's payload.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.infra.entity.announcement.AnnouncementButton
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.rider.tracking.events.BookRideDialogAction
import via.rider.tracking.events.BookRideDialogResult
import via.rider.tracking.events.BookRideDialogSource
import via.rider.tracking.events.BookRideDialogType
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Logs the positive button of the payment-not-supported blocker, the confirm click that
 * AcceptPaymentNotSupportedDialogAnalytics logs as a back click for the negative button.
 */
@AutoEventAnalytics(
    events = [AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class]
)
class AcceptPaymentNotSupportedAnnouncementAnalytics : EventAnalyticsLog<AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent>() {
    override fun getName(
        previousState: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
    ): String {
        return "book_ride_dialog_click"
    }

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
    ) {
        var action: BookRideDialogAction? = null
        // The action comes from the announcement's second button; any failure leaves it unreported
        try {
            val apiError = event.payload
            val announcement = apiError.announcement
            // Reading index 1 throws when the announcement has fewer than two buttons; the catch
            // below then leaves action null.
            val btn: AnnouncementButton = announcement.buttons[1]
            // For example, OPEN_PURCHASE_CREDIT maps to RideCredits, OPEN_SUBSCRIPTION_FORM maps
            // to ViaPass, and any other value maps to Ok.
            when (btn.action) {
                AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM -> {
                    action = BookRideDialogAction.ViaPass
                }
                AnnouncementButtonAction.OPEN_PURCHASE_CREDIT -> {
                    action = BookRideDialogAction.RideCredits
                }
                else -> {
                    action = BookRideDialogAction.Ok
                }
            }

        } catch (t: Throwable) { }

        // The action parameter is left out when no action was resolved, while the four fixed
        // parameters below are added either way.
        action?.let { addParameter("action", it.value) }
        // Confirm here pairs with Back in the negative-button logger, so both clicks share one
        // event name and differ in result and action.
        addParameter("result", BookRideDialogResult.Confirm.value)
        addParameter("type", BookRideDialogType.BookingBlocker.value)
        addParameter("source", BookRideDialogSource.BookWithDebit.value)
        addParameter("access_from_screen", AccessFromScreenEnum.Proposal.value)
    }
}
