package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class NewPhoneValidResponse extends BaseResponse {
    public NewPhoneValidResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
