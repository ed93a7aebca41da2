package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetSSOLoginUrlResponse extends BaseResponse {
    public GetSSOLoginUrlResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
