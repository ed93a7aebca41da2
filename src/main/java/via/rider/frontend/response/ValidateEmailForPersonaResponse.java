package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class ValidateEmailForPersonaResponse extends BaseResponse {
    public ValidateEmailForPersonaResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
