package via.rider.frontend.entity.history;

import java.io.Serializable;

public class PaymentEvent implements Serializable {
}
// SKELETON
