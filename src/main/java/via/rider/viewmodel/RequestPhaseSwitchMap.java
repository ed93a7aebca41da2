/*
 * Maps ordinals of two separate RequestPhase enums, nested in two different payload classes, to
 * switch case numbers. In both, SEND_GET_CITY gives 1. The second phase, SEND_TIMESLOTS_METHODS in
 * one and SEND_TIMESLOTS in the other, gives 2.
 */
package via.rider.viewmodel;

import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload;
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload;

/**
 * auto generated.
 */
public final class RequestPhaseSwitchMap {
    /**
     * Sized by the methods payload's own enum. An ordinal from the other RequestPhase type must
     * not be used to index it.
     */
    public static final int[] $SwitchMap$via$rider$statemachine$payload$RequestingTimeslotsMethodsStatePayload$RequestPhase = new int[RequestingTimeslotsMethodsStatePayload.RequestPhase.values().length];
    public static final int[] $SwitchMap$via$rider$statemachine$payload$RequestingTimeslotsStatePayload$RequestPhase;

    static {
        $SwitchMap$via$rider$statemachine$payload$RequestingTimeslotsMethodsStatePayload$RequestPhase[RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_GET_CITY.ordinal()] = 1;
        $SwitchMap$via$rider$statemachine$payload$RequestingTimeslotsMethodsStatePayload$RequestPhase[RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS.ordinal()] = 2;
        // Created in the static block with the length of the other payload's RequestPhase, so the
        // two tables can differ in size.
        $SwitchMap$via$rider$statemachine$payload$RequestingTimeslotsStatePayload$RequestPhase = new int[RequestingTimeslotsStatePayload.RequestPhase.values().length];
        $SwitchMap$via$rider$statemachine$payload$RequestingTimeslotsStatePayload$RequestPhase[RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY.ordinal()] = 1;
        $SwitchMap$via$rider$statemachine$payload$RequestingTimeslotsStatePayload$RequestPhase[RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS.ordinal()] = 2;
    }
}
