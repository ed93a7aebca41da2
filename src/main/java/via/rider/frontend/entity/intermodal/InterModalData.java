package via.rider.frontend.entity.intermodal;

import java.io.Serializable;

public class InterModalData implements Serializable {
}
// SKELETON
