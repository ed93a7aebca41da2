package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class SetAutoRenewResponse extends BaseResponse {
    public SetAutoRenewResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
