/*
 * Request carrying only the shared asker, city and client fields; its constructor has no Jackson
 * creator mapping.
 */
package via.rider.frontend.request.api;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class DefaultRequest extends BaseRequest2 {

    public DefaultRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientInfo) {
        super(whoAmI, cityId, clientInfo);
    }
}
