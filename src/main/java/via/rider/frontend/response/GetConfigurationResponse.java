package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetConfigurationResponse extends BaseResponse {
    public GetConfigurationResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
