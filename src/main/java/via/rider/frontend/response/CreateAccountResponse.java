package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class CreateAccountResponse extends BaseResponse {
    public CreateAccountResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
