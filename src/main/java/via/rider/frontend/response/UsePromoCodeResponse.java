package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class UsePromoCodeResponse extends BaseResponse {
    public UsePromoCodeResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
