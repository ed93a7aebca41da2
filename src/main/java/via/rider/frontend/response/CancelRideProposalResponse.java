package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class CancelRideProposalResponse extends BaseResponse {
    public CancelRideProposalResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
