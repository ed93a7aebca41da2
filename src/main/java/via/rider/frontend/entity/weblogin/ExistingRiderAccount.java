package via.rider.frontend.entity.weblogin;

import java.io.Serializable;

public class ExistingRiderAccount implements Serializable {
}
// SKELETON
