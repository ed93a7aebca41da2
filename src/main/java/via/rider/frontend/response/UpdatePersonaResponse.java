package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class UpdatePersonaResponse extends BaseResponse {
    public UpdatePersonaResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
