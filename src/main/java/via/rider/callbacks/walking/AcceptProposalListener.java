/*
 * Receives the outcome of accepting a proposal: either an AcceptProposalResponse or an APIError.
 */
package via.rider.callbacks.walking;

import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.error.APIError;

public interface AcceptProposalListener {
    void onAcceptProposalResponse(AcceptProposalResponse acceptProposalResponse);
    void onAcceptProposalError(APIError error);
}
