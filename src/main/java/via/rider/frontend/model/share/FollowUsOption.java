package via.rider.frontend.model.share;

import java.io.Serializable;

public class FollowUsOption implements Serializable {
}
// SKELETON
