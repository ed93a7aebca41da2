package via.rider.frontend.entity.driver;

import java.io.Serializable;

public class DriverInfo implements Serializable {
}
// SKELETON
