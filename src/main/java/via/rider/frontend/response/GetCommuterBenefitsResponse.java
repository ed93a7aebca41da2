package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class GetCommuterBenefitsResponse extends BaseResponse {
    public GetCommuterBenefitsResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
