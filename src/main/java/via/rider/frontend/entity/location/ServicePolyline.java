package via.rider.frontend.entity.location;

import java.io.Serializable;

public class ServicePolyline implements Serializable {
}
// SKELETON
