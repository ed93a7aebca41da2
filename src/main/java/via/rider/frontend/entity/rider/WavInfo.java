package via.rider.frontend.entity.rider;

import java.io.Serializable;

public class WavInfo implements Serializable {
}
// SKELETON
