package via.rider.frontend.entity.van;

import java.io.Serializable;

public class VanInfo implements Serializable {
}
// SKELETON
