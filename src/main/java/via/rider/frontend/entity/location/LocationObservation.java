package via.rider.frontend.entity.location;

import java.io.Serializable;

public class LocationObservation implements Serializable {
}
// SKELETON
