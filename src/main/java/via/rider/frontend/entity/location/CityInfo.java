package via.rider.frontend.entity.location;

import java.io.Serializable;

public class CityInfo implements Serializable {
}
// SKELETON
