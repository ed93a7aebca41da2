package via.rider.frontend.entity.location;

import java.io.Serializable;

public class ManualSelectionPolygon implements Serializable {
}
// SKELETON
