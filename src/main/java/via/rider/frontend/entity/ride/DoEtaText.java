package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class DoEtaText implements Serializable {
}
// SKELETON
