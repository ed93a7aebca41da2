package via.rider.frontend.entity.google;

import java.io.Serializable;

public class SnappedPoint implements Serializable {
}
// SKELETON
