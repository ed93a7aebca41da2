package via.rider.frontend.entity.directions;

import java.io.Serializable;

public class Route implements Serializable {
}
// SKELETON
