package via.rider.frontend.entity.location;

import java.io.Serializable;

public class UserVisibleLocation implements Serializable {
}
// SKELETON
