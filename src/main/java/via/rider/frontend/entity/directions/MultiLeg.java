package via.rider.frontend.entity.directions;

import java.io.Serializable;

public class MultiLeg implements Serializable {
}
// SKELETON
