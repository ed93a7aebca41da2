package via.rider.frontend.entity.support;

import java.io.Serializable;

public class SupportAction implements Serializable {
}
// SKELETON
