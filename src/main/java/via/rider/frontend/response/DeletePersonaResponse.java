package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class DeletePersonaResponse extends BaseResponse {
    public DeletePersonaResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
