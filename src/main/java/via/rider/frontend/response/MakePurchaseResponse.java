package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class MakePurchaseResponse extends BaseResponse {
    public MakePurchaseResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
