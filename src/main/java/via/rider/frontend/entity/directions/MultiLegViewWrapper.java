package via.rider.frontend.entity.directions;

import java.io.Serializable;

public class MultiLegViewWrapper implements Serializable {
}
// SKELETON
