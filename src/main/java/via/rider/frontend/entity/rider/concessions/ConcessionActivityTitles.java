package via.rider.frontend.entity.rider.concessions;

import java.io.Serializable;

public class ConcessionActivityTitles implements Serializable {
}
// SKELETON
