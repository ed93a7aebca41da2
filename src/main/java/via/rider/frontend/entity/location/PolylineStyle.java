package via.rider.frontend.entity.location;

import java.io.Serializable;

public class PolylineStyle implements Serializable {
}
// SKELETON
