package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class ChoosePersonaResponse extends BaseResponse {
    public ChoosePersonaResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
