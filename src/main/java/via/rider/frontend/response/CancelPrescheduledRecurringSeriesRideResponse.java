package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class CancelPrescheduledRecurringSeriesRideResponse extends BaseResponse {
    public CancelPrescheduledRecurringSeriesRideResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
