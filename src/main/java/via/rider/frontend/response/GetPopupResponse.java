package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetPopupResponse extends BaseResponse {
    public GetPopupResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
