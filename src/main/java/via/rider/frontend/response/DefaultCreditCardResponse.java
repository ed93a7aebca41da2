package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class DefaultCreditCardResponse extends BaseResponse {
    public DefaultCreditCardResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
