package via.rider.frontend.entity.support.trip;

import java.io.Serializable;

public class TripSupportAction implements Serializable {
}
// SKELETON
