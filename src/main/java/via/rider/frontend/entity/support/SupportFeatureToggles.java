package via.rider.frontend.entity.support;

import java.io.Serializable;

public class SupportFeatureToggles implements Serializable {
}
// SKELETON
