package via.rider.frontend.entity.directions;

import java.io.Serializable;

public class Step implements Serializable {
}
// SKELETON
