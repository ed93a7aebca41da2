package via.rider.frontend.entity.weblogin;

import java.io.Serializable;

public class NewRiderAccount implements Serializable {
}
// SKELETON
