package via.rider.frontend.entity.payment;

import java.io.Serializable;

public class PaymentMethodForInit implements Serializable {
}
// SKELETON
