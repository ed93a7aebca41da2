package via.rider.frontend.entity.social;

import java.io.Serializable;

public class FollowUsOption implements Serializable {
}
// SKELETON
