package via.rider.frontend.entity.google;

import java.io.Serializable;

public class Status implements Serializable {
}
// SKELETON
