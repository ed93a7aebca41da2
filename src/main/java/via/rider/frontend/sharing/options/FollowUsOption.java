package via.rider.frontend.sharing.options;

import java.io.Serializable;

public class FollowUsOption implements Serializable {
}
// SKELETON
