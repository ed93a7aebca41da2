package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class PriceBreakdownResponse extends BaseResponse {
    public PriceBreakdownResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
