/*
 * Declares a state-machine event carrying a RideInfo payload, unlike its HeartBeatResponse
 * siblings. Its supported-state list still names only State.class, the widest allowed class.
 */
package via.rider.statemachine.events.legacy;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.ride.RideInfo;
import via.statemachine.Event;
import via.statemachine.State;

public class HbSearchingForDriverEvent extends Event<RideInfo> {

    @Override
    public Class getPayloadClassType() {
        return RideInfo.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }
}
