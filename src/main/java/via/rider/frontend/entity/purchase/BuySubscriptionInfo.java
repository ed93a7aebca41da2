package via.rider.frontend.entity.purchase;

import java.io.Serializable;

public class BuySubscriptionInfo implements Serializable {
}
// SKELETON
