package via.rider.frontend.sharing.model;

import java.io.Serializable;

public class SharingOption implements Serializable {
}
// SKELETON
