package via.rider.frontend.model.referral;

import java.io.Serializable;

public class ReferralSharingOption implements Serializable {
}
// SKELETON
