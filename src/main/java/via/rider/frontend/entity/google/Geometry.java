package via.rider.frontend.entity.google;

import java.io.Serializable;

public class Geometry implements Serializable {
}
// SKELETON
