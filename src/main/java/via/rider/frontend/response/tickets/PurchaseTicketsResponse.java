package via.rider.frontend.response.tickets;

import via.rider.infra.frontend.response.BaseResponse;

public class PurchaseTicketsResponse extends BaseResponse {
    public PurchaseTicketsResponse(String uuid) {
        super(uuid);
    }
}
// SKELETON
