package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class TravelReason implements Serializable {
}
// SKELETON
