package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetExtendedSubscriptionDetailsResponse extends BaseResponse {
    public GetExtendedSubscriptionDetailsResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
