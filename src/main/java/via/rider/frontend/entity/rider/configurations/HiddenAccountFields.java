package via.rider.frontend.entity.rider.configurations;

import java.io.Serializable;

public class HiddenAccountFields implements Serializable {
}
// SKELETON
