package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

public class ViewableCardDetails implements Serializable {
}
// SKELETON
