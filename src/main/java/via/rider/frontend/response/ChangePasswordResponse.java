package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class ChangePasswordResponse extends BaseResponse {
    public ChangePasswordResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
