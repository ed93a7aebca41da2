package via.rider.frontend.entity.rider.e;

import java.io.Serializable;

public class Ticket implements Serializable {
}
// SKELETON
