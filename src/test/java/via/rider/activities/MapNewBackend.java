package via.rider.activities;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import backend.BackendStandIn;

/** The backend stand-in of the state-machine map screen's tests, with the trip state machine on for their riders. */
abstract class MapNewBackend {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
        BackendStandIn.nbuiAndroidEnabledRiders(9);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }
}
