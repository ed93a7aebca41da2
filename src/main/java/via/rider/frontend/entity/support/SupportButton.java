package via.rider.frontend.entity.support;

import java.io.Serializable;

public class SupportButton implements Serializable {
}
// SKELETON
