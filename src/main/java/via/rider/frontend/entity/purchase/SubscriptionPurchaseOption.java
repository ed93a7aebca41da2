package via.rider.frontend.entity.purchase;

import java.io.Serializable;

public class SubscriptionPurchaseOption implements Serializable {
}
// SKELETON
