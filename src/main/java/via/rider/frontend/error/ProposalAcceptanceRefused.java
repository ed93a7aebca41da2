/*
 * Gives a refused proposal acceptance its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Accepting the proposal was refused.
 */
public class ProposalAcceptanceRefused extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "ProposalAcceptanceRefused".
     */
    public ProposalAcceptanceRefused(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
