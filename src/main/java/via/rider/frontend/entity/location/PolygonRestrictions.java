package via.rider.frontend.entity.location;

import java.io.Serializable;

public class PolygonRestrictions implements Serializable {
}
// SKELETON
