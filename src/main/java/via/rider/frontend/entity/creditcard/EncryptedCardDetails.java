package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

public class EncryptedCardDetails implements Serializable {
}
// SKELETON
