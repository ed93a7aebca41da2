/*
 * Base request that holds optional client details and fills sub_services from the rider
 * configuration. It also adds a rider_service_flag read from the stored account response on each
 * call. Subclasses pass their client details, or null, to the single constructor; toString writes
 * the whole request as JSON with a new ObjectMapper each time.
 */
package via.rider.frontend.request.api;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.IBaseReq;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;

public abstract class ServiceRequest implements IBaseReq {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("client_details")
    private ClientInfo mClientDetails;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("sub_services")
    private List<String> mSubServices;

    @JsonCreator
    public ServiceRequest(@JsonProperty("client_details") ClientInfo clientDetails) {
        mClientDetails = clientDetails;
        // Calls the public, overridable getSubServices from the constructor, so a subclass
        // override would run before the subclass's own fields are set.
        mSubServices = getSubServices();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("rider_service_flag")
    public int getServiceType() {
        GetAccountResponse getAccountResponse = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();
        // Falls back to 0 when no account response is stored yet.
        return getAccountResponse != null ? getAccountResponse.getServerProvider() : 0;
    }

    @JsonProperty("sub_services")
    public List<String> getSubServices() {
        // Serialization goes through this getter, which reads the repository again on each call,
        // so the written list reflects the configuration at write time, not the list saved in the
        // field at construction.
        return ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance2()).getSubServices(), new ArrayList<>());
    }

    @Override
    public String toString() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Log.e("BaseReq", "toString() error: ", e);
        }
        // Reached only when serialization fails, after the error is logged under the BaseReq tag;
        // callers then get an empty string.
        return "";
    }
}
