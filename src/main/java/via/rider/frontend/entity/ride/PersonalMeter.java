package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class PersonalMeter implements Serializable {
}
// SKELETON
