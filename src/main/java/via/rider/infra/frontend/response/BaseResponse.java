package via.rider.infra.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.IBaseResponse;

/**
 * Base of the backend responses; every response carries the uuid of its request.
 */
public class BaseResponse implements IBaseResponse {

    /**
     * The annotation is on both the field and the getter, so Jackson reads and writes the same
     * "uuid" key.
     */
    @JsonProperty("uuid")
    private final String mUUID;

    public BaseResponse(String uuid) {
        mUUID = uuid;
    }

    @JsonProperty("uuid")
    public String getUUID() {
        return mUUID;
    }
}
