package via.rider.frontend.sharing.options;

import java.io.Serializable;

public class ReferralSharingOption implements Serializable {
}
// SKELETON
