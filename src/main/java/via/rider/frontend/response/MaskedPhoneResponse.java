package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class MaskedPhoneResponse extends BaseResponse {
    public MaskedPhoneResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
