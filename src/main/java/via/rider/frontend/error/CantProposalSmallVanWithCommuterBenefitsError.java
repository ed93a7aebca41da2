package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * A small van cannot be offered with commuter benefits payment.
 */
public class CantProposalSmallVanWithCommuterBenefitsError extends APIError {

    /**
     * NetworkErrorParser builds this for "CantProposalSmallVanWithCommuterBenefitsError"; all
     * arguments go unchanged to APIError.
     */
    public CantProposalSmallVanWithCommuterBenefitsError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
