package via.rider.frontend.entity.google;

import java.io.Serializable;

public class Location implements Serializable {
}
// SKELETON
