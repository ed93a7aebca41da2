package via.rider.frontend.entity.purchase;

import java.io.Serializable;

public class PromoCodeInfo implements Serializable {
}
// SKELETON
