package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class CheckNewAccountValidResponse extends BaseResponse {
    public CheckNewAccountValidResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
