package via.rider.statemachine;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.frontend.entity.location.LatLng;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState;
import via.rider.statemachine.states.loading.MapLoadingState;

/** The rider's trip state machine, as the application builds it, moves a ride through its states. */
@RunWith(RobolectricTestRunner.class)
public class RiderStateMachineTest {

    private RiderStateMachine machine;

    @Before
    public void startFromMapLoading() {
        machine = RiderStateMachine.getInstance();
        machine.reset();
    }

    @Test
    public void mapReadyMovesFromLoadingToSettingTheOrigin() {
        assertEquals(MapLoadingState.class, machine.getStateType());

        machine.dispatch(MapReadyEvent.class, new LatLng(40.7, -74.0));

        assertEquals(machine.getErrorHistory().toString(),
                OriginMapReadyAndMovingState.class, machine.getStateType());
    }
}
