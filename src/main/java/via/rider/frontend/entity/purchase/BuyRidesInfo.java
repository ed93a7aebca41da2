package via.rider.frontend.entity.purchase;

import java.io.Serializable;

public class BuyRidesInfo implements Serializable {
}
// SKELETON
