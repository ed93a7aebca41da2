/*
 * Immutable wrapper that groups the device description and the client timestamp into one JSON
 * object. Jackson fills it through the constructor and writes it through the getters.
 */
package via.rider.frontend.entity.clientinfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Client details sent with each request: the device and the client's timestamp.
 */
public class ClientInfo implements Serializable {

    private final DeviceInfo deviceInfo;
    private final ClientTimestamp clientTimestamp;

    /**
     * The timestamp travels under the short key client_ts, not under the field name, and either
     * part is null if its key is missing.
     */
    @JsonCreator
    public ClientInfo(@JsonProperty("device_info") DeviceInfo deviceInfo,
                      @JsonProperty("client_ts") ClientTimestamp clientTimestamp) {
        this.deviceInfo = deviceInfo;
        this.clientTimestamp = clientTimestamp;
    }

    @JsonProperty("device_info")
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @JsonProperty("client_ts")
    public ClientTimestamp getClientTimestamp() {
        return clientTimestamp;
    }
}
