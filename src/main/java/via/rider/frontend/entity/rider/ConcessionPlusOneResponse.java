package via.rider.frontend.entity.rider;

import java.io.Serializable;

public class ConcessionPlusOneResponse implements Serializable {
}
// SKELETON
