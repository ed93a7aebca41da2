package via.rider.frontend.entity.history;

import java.io.Serializable;

public class RideHistoryDetails implements Serializable {
}
// SKELETON
