package via.rider.frontend.entity.location;

import java.io.Serializable;

public class WalkingRoute implements Serializable {
}
// SKELETON
