package via.rider.frontend.entity.location;

import java.io.Serializable;

public class LocationPair implements Serializable {
}
// SKELETON
