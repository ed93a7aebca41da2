package via.rider.frontend.entity.support;

import java.io.Serializable;

public class TripSupport implements Serializable {
}
// SKELETON
