package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class PersonalMeterInfoResponse extends BaseResponse {
    public PersonalMeterInfoResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
