package via.rider.frontend.response;

import via.rider.infra.frontend.response.BaseResponse;

public class RiderAccountRelatedCommands extends BaseResponse {
    public RiderAccountRelatedCommands(String uuid) {
        super(uuid);
    }
}
// SKELETON
