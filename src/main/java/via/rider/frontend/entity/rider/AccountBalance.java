package via.rider.frontend.entity.rider;

import java.io.Serializable;

public class AccountBalance implements Serializable {
}
// SKELETON
