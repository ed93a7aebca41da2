package via.rider.frontend.entity.purchase;

import java.io.Serializable;

public class CreditPurchaseOption implements Serializable {
}
// SKELETON
