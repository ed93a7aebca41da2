package via.rider.frontend.entity.social;

import java.io.Serializable;

public class ReferralSharingOption implements Serializable {
}
// SKELETON
