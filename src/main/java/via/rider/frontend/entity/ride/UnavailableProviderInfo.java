package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class UnavailableProviderInfo implements Serializable {
}
// SKELETON
