package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class PublicTransportInfo implements Serializable {
}
// SKELETON
