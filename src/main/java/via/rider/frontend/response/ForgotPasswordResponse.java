package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class ForgotPasswordResponse extends BaseResponse {
    public ForgotPasswordResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
