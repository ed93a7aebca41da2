package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class UpdateProfileResponse extends BaseResponse {
    public UpdateProfileResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
