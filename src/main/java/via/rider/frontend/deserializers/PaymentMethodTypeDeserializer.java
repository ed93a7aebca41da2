package via.rider.frontend.deserializers;

import java.io.Serializable;

public class PaymentMethodTypeDeserializer implements Serializable {
}
// SKELETON
