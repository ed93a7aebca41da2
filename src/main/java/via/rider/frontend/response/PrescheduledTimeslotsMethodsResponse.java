package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledTimeslotsMethodsResponse extends BaseResponse {
    public PrescheduledTimeslotsMethodsResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
