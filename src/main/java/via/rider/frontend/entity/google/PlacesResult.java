package via.rider.frontend.entity.google;

import java.io.Serializable;

public class PlacesResult implements Serializable {
}
// SKELETON
