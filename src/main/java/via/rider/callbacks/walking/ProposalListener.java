/*
 * Receives the outcome of a proposal request: a ProposalResponse or an APIError.
 */
package via.rider.callbacks.walking;

import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.error.APIError;

public interface ProposalListener {
    void onProposalResponse(ProposalResponse proposalResponse);

    void onProposalError(APIError error);
}
