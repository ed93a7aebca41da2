package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class StarDetails implements Serializable {
}
// SKELETON
