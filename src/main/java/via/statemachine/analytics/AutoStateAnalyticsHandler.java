/*
 * Maps eight state classes to lists of StateAnalyticsLog instances, whose names and parameters are
 * computed from a new state and the previous one. createAnalyticsMap builds the table with fresh
 * log instances. getAnalyticsLogsMap caches the table and returns it, rebuilding it whenever the
 * cached map is null or empty. The structure mirrors AutoEventAnalyticsHandler, with state classes
 * as keys in place of event classes.
 */
package via.statemachine.analytics;

import static java.util.Arrays.asList;

import java.util.HashMap;
import java.util.List;

import via.rider.statemachine.analytics.stateevents.idleevents.EditDestinationAddressAnalytics;
import via.rider.statemachine.analytics.stateevents.idleevents.EditOriginAddressAnalytics;
import via.rider.statemachine.analytics.stateevents.idleevents.IdleChangePlusOneTypesAnalytics;
import via.rider.statemachine.analytics.stateevents.idleevents.SetOriginFavoriteMarkerAnalytics;
import via.rider.statemachine.analytics.stateevents.proposalevents.PrescheduleTimeslotsAnalytics;
import via.rider.statemachine.analytics.stateevents.proposalevents.RequestingValidatePrescheduledRideAnalytics;
import via.rider.statemachine.proposal.analytics.PricingBreakdownAnalytics;
import via.rider.statemachine.proposal.analytics.ProposalExpiredAnalytics;
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState;
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.proposal.ProposalExpiredState;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.State;
import via.statemachine.interfaces.IStateAnalyticsHandler;

public class AutoStateAnalyticsHandler implements IStateAnalyticsHandler {

    /**
     * Cached table, null until the first getter call. It is returned directly rather than copied,
     * so changes a caller makes are seen by every later call.
     */
    private HashMap<Class<? extends State>, List<StateAnalyticsLog>> mStateAnalyticsMap;

    /**
     * Eight distinct keys with one log each. A repeated key would replace the earlier list, and a
     * lookup matches only the exact state class.
     */
    private HashMap<Class<? extends State>, List<StateAnalyticsLog>> createAnalyticsMap() {
        HashMap<Class<? extends State>, List<StateAnalyticsLog>> stateAnalyticsMap = new HashMap<>();

        // ProposalExpiredAnalytics here and PricingBreakdownAnalytics below come from the
        // proposal.analytics package; the other six logs come from stateevents subpackages.
        stateAnalyticsMap.put(
                ProposalExpiredState.class,
                asList(
                        new ProposalExpiredAnalytics()
                )
        );
        stateAnalyticsMap.put(
                RequestingValidatePrescheduledRideState.class,
                asList(
                        new RequestingValidatePrescheduledRideAnalytics()
                )
        );
        stateAnalyticsMap.put(
                EditOriginAddressState.class,
                asList(
                        new EditOriginAddressAnalytics()
                )
        );
        stateAnalyticsMap.put(
                EditDestinationAddressState.class,
                asList(
                        new EditDestinationAddressAnalytics()
                )
        );
        stateAnalyticsMap.put(
                ProposalPricingBreakdownState.class,
                asList(
                        new PricingBreakdownAnalytics()
                )
        );
        stateAnalyticsMap.put(
                IdleChangePlusOneTypesState.class,
                asList(
                        new IdleChangePlusOneTypesAnalytics()
                )
        );
        stateAnalyticsMap.put(
                SetOriginMovingToFavoriteMarkerState.class,
                asList(
                        new SetOriginFavoriteMarkerAnalytics()
                )
        );
        stateAnalyticsMap.put(
                PrescheduleTimeslotsState.class,
                asList(
                        new PrescheduleTimeslotsAnalytics()
                )
        );

        // Never empty on return, so after the first build a rebuild happens only if a caller
        // empties the returned map.
        return stateAnalyticsMap;
    }


    @Override
    public HashMap<Class<? extends State>, List<StateAnalyticsLog>> getAnalyticsLogsMap() {
        // Built lazily on first access, and again if it is empty
        if (mStateAnalyticsMap == null || mStateAnalyticsMap.isEmpty()) {
            // A rebuild creates new log instances, dropping the mNewState and mPreviousState
            // values the old instances held.
            mStateAnalyticsMap = createAnalyticsMap();
        }
        return mStateAnalyticsMap;
    }
}
