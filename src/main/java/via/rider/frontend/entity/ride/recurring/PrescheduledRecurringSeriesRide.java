package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

public class PrescheduledRecurringSeriesRide implements Serializable {
}
// SKELETON
