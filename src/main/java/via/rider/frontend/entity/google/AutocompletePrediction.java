package via.rider.frontend.entity.google;

import java.io.Serializable;

public class AutocompletePrediction implements Serializable {
}
// SKELETON
