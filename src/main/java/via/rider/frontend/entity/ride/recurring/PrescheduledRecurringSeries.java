package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

public class PrescheduledRecurringSeries implements Serializable {
}
// SKELETON
