package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class RideCancellationSpec implements Serializable {
}
// SKELETON
