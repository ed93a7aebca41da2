package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class RateLabel implements Serializable {
}
// SKELETON
