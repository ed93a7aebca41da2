package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class ResendEmailVerificationResponse extends BaseResponse {
    public ResendEmailVerificationResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
