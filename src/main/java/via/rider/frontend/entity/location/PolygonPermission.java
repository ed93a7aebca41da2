package via.rider.frontend.entity.location;

import java.io.Serializable;

public class PolygonPermission implements Serializable {
}
// SKELETON
