package via.rider.frontend.entity.rider;

import java.io.Serializable;

public class ExternalLoginDetails implements Serializable {
}
// SKELETON
