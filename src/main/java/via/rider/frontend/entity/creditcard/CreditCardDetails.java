package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

public class CreditCardDetails implements Serializable {
}
// SKELETON
