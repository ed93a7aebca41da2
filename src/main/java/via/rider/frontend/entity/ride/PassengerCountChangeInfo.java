package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class PassengerCountChangeInfo implements Serializable {
}
// SKELETON
