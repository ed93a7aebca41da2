package via.rider.frontend.entity.location;

import java.io.Serializable;

public class PointOfInterest implements Serializable {
}
// SKELETON
