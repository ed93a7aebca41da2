package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class Error implements Serializable {
}
// SKELETON
