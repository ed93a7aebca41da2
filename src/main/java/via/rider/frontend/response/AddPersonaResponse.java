package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class AddPersonaResponse extends BaseResponse {
    public AddPersonaResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
