package via.rider.frontend.model.share;

import java.io.Serializable;

public class ReferralSharingOption implements Serializable {
}
// SKELETON
