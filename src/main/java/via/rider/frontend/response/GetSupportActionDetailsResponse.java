package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetSupportActionDetailsResponse extends BaseResponse {
    public GetSupportActionDetailsResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
