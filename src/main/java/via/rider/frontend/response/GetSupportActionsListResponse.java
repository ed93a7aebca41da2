package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetSupportActionsListResponse extends BaseResponse {
    public GetSupportActionsListResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
