package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class AddEditCreditCardResponse extends BaseResponse {
    public AddEditCreditCardResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
