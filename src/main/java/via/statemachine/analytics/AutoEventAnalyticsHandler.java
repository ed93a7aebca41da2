/*
 * Maps state-machine event classes to the analytics log objects listed for them, and exposes that
 * table through the IEventAnalyticsHandler interface. createAnalyticsMap builds a fresh table of
 * 34 event classes, each keyed to a fixed list of newly constructed log instances.
 * getAnalyticsLogsMap caches that table in a field and returns it. Because the log instances live
 * as long as the cached map, every later call returns the same objects until the map is rebuilt.
 * Each EventAnalyticsLog keeps the latest previous state and event it was given in its own fields,
 * so those values stay on the instance between uses.
 */
package via.statemachine.analytics;

import static java.util.Arrays.asList;

import java.util.HashMap;
import java.util.List;

import via.rider.statemachine.analytics.events.prescheduling.AcceptPrescheduleProposalResponseEventAnalyticsLog;
import via.rider.statemachine.analytics.events.prescheduling.ClickBookReturnEventAnalyticsLog;
import via.rider.statemachine.analytics.events.prescheduling.ClickEditScheduleEventAnalyticsLog;
import via.rider.statemachine.analytics.events.prescheduling.ValidatePreschedulesRideResponseEventAnalyticsLog;
import via.rider.statemachine.analytics.events.ObsoleteVersionCancelAnalytics;
import via.rider.statemachine.analytics.events.ObsoleteVersionUpdateAnalytics;
import via.rider.statemachine.analytics.events.WavToggleAnalytics;
import via.rider.statemachine.analytics.events.location.CurrentLocationButtonAnalytics;
import via.rider.statemachine.analytics.events.location.DestinationSuggestionAnalytics;
import via.rider.statemachine.analytics.events.location.OriginSuggestionAnalytics;
import via.rider.statemachine.analytics.events.location.OriginSuggestionLocationAnalytics;
import via.rider.statemachine.analytics.events.location.OriginWhitelistAnalytics;
import via.rider.statemachine.analytics.events.location.SetOriginAnalytics;
import via.rider.statemachine.analytics.proposal.AcceptPaymentNotSupportedAnnouncementAnalytics;
import via.rider.statemachine.analytics.proposal.AcceptPaymentNotSupportedDialogAnalytics;
import via.rider.statemachine.analytics.proposal.CancelProposalAnalytics;
import via.rider.statemachine.analytics.proposal.ConfirmProposalAnalytics;
import via.rider.statemachine.analytics.proposal.ExpenseCodeDoneAnalytics;
import via.rider.statemachine.analytics.proposal.ProposalPricingBreakdownAnalytics;
import via.rider.statemachine.analytics.proposal.ProposalAdapterItemAnalytics;
import via.rider.statemachine.analytics.proposal.DestinationReadyEventAnalytics;
import via.rider.statemachine.analytics.proposal.ZoomOriginDestinationEventAnalytics;
import via.rider.statemachine.analytics.proposal.ZoomOriginPickupEventAnalytics;
import via.rider.statemachine.analytics.proposal.ProposalReceivedEventAnalytics;
import via.rider.statemachine.analytics.proposal.MultiLegAcceptEventAnalytics;
import via.rider.statemachine.analytics.proposal.ProposalDeeplinkEventAnalytics;
import via.rider.statemachine.analytics.proposal.RequestedRideAnalytics;
import via.rider.statemachine.analytics.proposal.ProposalAnalyticsLog;
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent;
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickSetOriginEvent;
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent;
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent;
import via.rider.statemachine.events.proposal.GetProposalResponseEvent;
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent;
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent;
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent;
import via.statemachine.Event;
import via.statemachine.interfaces.IEventAnalyticsHandler;

/**
 * Holds nothing but the table built in createAnalyticsMap, so changing which logs are listed for
 * an event means editing that method.
 */
public class AutoEventAnalyticsHandler implements IEventAnalyticsHandler {

    /**
     * Cached table, null until the first getAnalyticsLogsMap call. The getter returns this same
     * HashMap object, not a copy, so a caller that puts or removes entries changes what every
     * later call sees.
     */
    private HashMap<Class<? extends Event>, List<EventAnalyticsLog>> mEventAnalyticsMap;

    /**
     * Builds a new table with new log instances on each call, so a rebuild drops whatever values
     * the old instances held. Each put below uses a distinct class key; a second put for the same
     * class would replace the earlier list rather than add to it. A lookup matches only the exact
     * Class object, so an event subclass has no entry unless it is listed here itself.
     */
    private HashMap<Class<? extends Event>, List<EventAnalyticsLog>> createAnalyticsMap() {
        // The default capacity is 16 with a load factor of 0.75. Filling 34 entries therefore
        // resizes the table at the 13th put, to 32 buckets, and at the 25th, to 64; this costs
        // only time.
        HashMap<Class<? extends Event>, List<EventAnalyticsLog>> eventAnalyticsMap = new HashMap<>();

        // The lists come from Arrays.asList and are fixed-size: set works, but add or remove on
        // them throws UnsupportedOperationException. RequestedRideAnalytics is also listed for
        // ValidatePreschedulesRideResponseEvent further down, but each entry constructs its own
        // instance, so the two never share fields.
        eventAnalyticsMap.put(
                PrescheduleValidateErrorEvent.class,
                asList(
                        new RequestedRideAnalytics()
                )
        );
        // A single log still goes through asList so that every value in the map has the same List
        // type.
        eventAnalyticsMap.put(
                ProposalDeeplinkIsReadyEvent.class,
                asList(
                        new ProposalDeeplinkEventAnalytics()
                )
        );
        // ProposalAnalyticsLog is listed for nine event classes in this table: the proposal error
        // events and GetProposalResponseEvent. Each entry gets a separate instance, so the name
        // and state one instance records do not carry over to another.
        eventAnalyticsMap.put(
                GetProposalResetOriginErrorEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        // The cancel and update buttons of the unsupported-app-version error have separate entries
        // with separate log classes. The update button's entry, with
        // ObsoleteVersionUpdateAnalytics, is further down.
        eventAnalyticsMap.put(
                UnsupportedAppVersionErrorCancelBtnEvent.class,
                asList(
                        new ObsoleteVersionCancelAnalytics()
                )
        );
        // A refused ride is logged with the same shared proposal log class as the other proposal
        // error events, not with a log class of its own.
        eventAnalyticsMap.put(
                GetProposalRideRefusedErrorEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        // Each button of the payment-not-supported announcement logs its own click.
        eventAnalyticsMap.put(
                AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent.class,
                asList(
                        new AcceptPaymentNotSupportedAnnouncementAnalytics()
                )
        );
        eventAnalyticsMap.put(
                AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent.class,
                asList(
                        new AcceptPaymentNotSupportedDialogAnalytics()
                )
        );
        // The whitelist selection on the origin side has its own log class, separate from the
        // origin suggestion and set-origin entries below.
        eventAnalyticsMap.put(
                ClickOriginWhitelistSelectedEvent.class,
                asList(
                        new OriginWhitelistAnalytics()
                )
        );
        eventAnalyticsMap.put(
                UnsupportedAppVersionErrorUpdateBtnEvent.class,
                asList(
                        new ObsoleteVersionUpdateAnalytics()
                )
        );
        // This entry pairs with the reset-origin error entry above; both use ProposalAnalyticsLog,
        // each with its own instance.
        eventAnalyticsMap.put(
                GetProposalResetDestinationErrorEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        // The two proposal zoom buttons have separate entries and log classes. This one is
        // origin-to-destination; the origin-to-pickup entry is further down.
        eventAnalyticsMap.put(
                ClickProposalZoomButtonOriginDestinationEvent.class,
                asList(
                        new ZoomOriginDestinationEventAnalytics()
                )
        );
        // Two logs are listed for one event: the response's own log, and RequestedRideAnalytics.
        // asList keeps them in this order, so anything that walks the list in order reaches the
        // response log first.
        eventAnalyticsMap.put(
                ValidatePreschedulesRideResponseEvent.class,
                asList(
                        new ValidatePreschedulesRideResponseEventAnalyticsLog(),
                        new RequestedRideAnalytics()
                )
        );
        // This is the click event only. ProposalPricingBreakdownState has its own entry in
        // AutoStateAnalyticsHandler, with the different class PricingBreakdownAnalytics.
        eventAnalyticsMap.put(
                ClickProposalAdapterPricingBreakdownEvent.class,
                asList(
                        new ProposalPricingBreakdownAnalytics()
                )
        );
        eventAnalyticsMap.put(
                GetProposalSkipBillingAnnouncementErrorEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        // Email verification and skip-billing errors both reuse ProposalAnalyticsLog rather than
        // dedicated classes.
        eventAnalyticsMap.put(
                GetProposalEmailVerificationErrorEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        // This entry, ClickBookReturnEvent and ClickEditScheduleEvent each map to one log from the
        // prescheduling analytics package. ValidatePreschedulesRideResponseEventAnalyticsLog, from
        // the same package, sits in the two-log entry above.
        eventAnalyticsMap.put(
                AcceptPrescheduleProposalResponseEvent.class,
                asList(
                        new AcceptPrescheduleProposalResponseEventAnalyticsLog()
                )
        );
        // Accepting a multi-leg proposal is a separate event class from the confirm-button click,
        // so each has its own entry and log.
        eventAnalyticsMap.put(
                OnMultiLegAcceptProposalEvent.class,
                asList(
                        new MultiLegAcceptEventAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickProposalAdapterItemEvent.class,
                asList(
                        new ProposalAdapterItemAnalytics()
                )
        );
        // Cancel and confirm clicks on the proposal screen are separate keys with separate log
        // classes.
        eventAnalyticsMap.put(
                ClickCancelProposalButtonEvent.class,
                asList(
                        new CancelProposalAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickIdleCurrentLocationButtonEvent.class,
                asList(
                        new CurrentLocationButtonAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickConfirmProposalButtonEvent.class,
                asList(
                        new ConfirmProposalAnalytics()
                )
        );
        // The generic proposal error event is keyed by its own class. Because lookups are by exact
        // class, it does not stand in for the more specific error events listed in this table.
        eventAnalyticsMap.put(
                GetProposalErrorEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        eventAnalyticsMap.put(
                GetProposalUnsupportedAppVersionEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        eventAnalyticsMap.put(
                DestinationIsReadyForProposalEvent.class,
                asList(
                        new DestinationReadyEventAnalytics()
                )
        );
        // Two separate logs are listed for a tapped origin suggestion, in this order; the
        // destination suggestion entry below has only one.
        eventAnalyticsMap.put(
                ClickOriginSuggestionEvent.class,
                asList(
                        new OriginSuggestionLocationAnalytics(),
                        new OriginSuggestionAnalytics()
                )
        );
        eventAnalyticsMap.put(
                GetProposalAuthErrorEvent.class,
                asList(
                        new ProposalAnalyticsLog()
                )
        );
        eventAnalyticsMap.put(
                ClickExpenseCodeDoneEvent.class,
                asList(
                        new ExpenseCodeDoneAnalytics()
                )
        );
        // A proposal response gets both the shared ProposalAnalyticsLog and
        // ProposalReceivedEventAnalytics. It is the only one of the nine ProposalAnalyticsLog
        // entries with a second log.
        eventAnalyticsMap.put(
                GetProposalResponseEvent.class,
                asList(
                        new ProposalAnalyticsLog(),
                        new ProposalReceivedEventAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickBookReturnEvent.class,
                asList(
                        new ClickBookReturnEventAnalyticsLog()
                )
        );
        // The toolbar WAV toggle is keyed on its update response event rather than on a click
        // event.
        eventAnalyticsMap.put(
                WavToggleUpdateResponseEvent.class,
                asList(
                        new WavToggleAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickSetOriginEvent.class,
                asList(
                        new SetOriginAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickProposalZoomButtonOriginPickupEvent.class,
                asList(
                        new ZoomOriginPickupEventAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickDestinationSuggestionEvent.class,
                asList(
                        new DestinationSuggestionAnalytics()
                )
        );
        eventAnalyticsMap.put(
                ClickEditScheduleEvent.class,
                asList(
                        new ClickEditScheduleEventAnalyticsLog()
                )
        );

        // The returned map always holds the 34 entries above. The getter's emptiness check is
        // therefore met after the first build only if a caller has cleared the map it was given.
        return eventAnalyticsMap;
    }

    /**
     * Returns the cached HashMap itself, so its entries and log instances are shared by every
     * caller until a rebuild replaces them.
     */
    @Override
    public HashMap<Class<? extends Event>, List<EventAnalyticsLog>> getAnalyticsLogsMap() {
        // Built lazily on first access, and again if it is empty
        if (mEventAnalyticsMap == null || mEventAnalyticsMap.isEmpty()) {
            // Replacing the field discards the old map. A caller still holding the old reference
            // keeps using the old map and its log instances.
            mEventAnalyticsMap = createAnalyticsMap();
        }
        return mEventAnalyticsMap;
    }
}
