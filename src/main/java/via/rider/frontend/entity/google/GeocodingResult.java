package via.rider.frontend.entity.google;

import java.io.Serializable;

public class GeocodingResult implements Serializable {
}
// SKELETON
