package via.rider.frontend.entity.rider;

import java.io.Serializable;

public class RiderAccount implements Serializable {
}
// SKELETON
