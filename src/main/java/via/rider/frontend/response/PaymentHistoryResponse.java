package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class PaymentHistoryResponse extends BaseResponse {
    public PaymentHistoryResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
