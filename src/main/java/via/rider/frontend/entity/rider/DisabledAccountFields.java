package via.rider.frontend.entity.rider;

import java.io.Serializable;

public class DisabledAccountFields implements Serializable {
}
// SKELETON
