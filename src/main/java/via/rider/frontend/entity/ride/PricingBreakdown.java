package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class PricingBreakdown implements Serializable {
}
// SKELETON
