package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetPassengersTypesResponse extends BaseResponse {
    public GetPassengersTypesResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
