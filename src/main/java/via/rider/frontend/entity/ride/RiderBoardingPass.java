package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class RiderBoardingPass implements Serializable {
}
// SKELETON
