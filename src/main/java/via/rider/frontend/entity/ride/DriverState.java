package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class DriverState implements Serializable {
}
// SKELETON
