package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class DoEtaInfo implements Serializable {
}
// SKELETON
