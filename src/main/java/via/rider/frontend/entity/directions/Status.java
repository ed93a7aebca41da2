package via.rider.frontend.entity.directions;

import java.io.Serializable;

public class Status implements Serializable {
}
// SKELETON
