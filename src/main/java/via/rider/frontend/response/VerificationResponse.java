package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class VerificationResponse extends BaseResponse {
    public VerificationResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
