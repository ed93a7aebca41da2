package via.rider.frontend.entity.purchase;

import java.io.Serializable;

public class Subscription implements Serializable {
}
// SKELETON
