package via.rider.frontend.entity.location;

import java.io.Serializable;

public class EnteredLocation implements Serializable {
}
// SKELETON
