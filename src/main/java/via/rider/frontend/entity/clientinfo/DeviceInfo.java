/*
 * Immutable description of the sending device and app, nested in ClientInfo under device_info.
 * Jackson builds it through the nine-argument constructor and writes it through the getters. Each
 * getter carries the same snake_case key as its constructor parameter, so a key renamed in one
 * place must also be renamed in the other. The app version pair is a nested AppInfo object, not
 * flat fields.
 */
package via.rider.frontend.entity.clientinfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Describes the client device and app build that sends a request.
 */
public class DeviceInfo implements Serializable {

    /**
     * ClientType and ClientOs each declare a single constant, so RIDER and ANDROID are the only
     * values these fields can hold; Jackson maps them by constant name.
     */
    private final ClientType clientType;
    private final AppInfo appInfo;
    private final ClientOs clientOs;
    private final String appId;
    private final String manufacturer;
    private final String model;
    private final String osVersion;
    private final String deviceId;
    /**
     * A primitive flag, so when kiosk_mode is absent from the JSON it reads as false.
     */
    private final boolean kioskMode;

    /**
     * For Java callers the parameter order fixes the call order, while for JSON the annotations,
     * not the order, decide which key fills which field.
     */
    @JsonCreator
    public DeviceInfo(@JsonProperty("client_type") ClientType clientType,
                      @JsonProperty("app_info") AppInfo appInfo,
                      @JsonProperty("client_os") ClientOs clientOs,
                      @JsonProperty("app_id") String appId,
                      @JsonProperty("manufacturer") String manufacturer,
                      @JsonProperty("model") String model,
                      @JsonProperty("os_version") String osVersion,
                      @JsonProperty("device_id") String deviceId,
                      @JsonProperty("kiosk_mode") boolean kioskMode) {
        this.clientType = clientType;
        this.appInfo = appInfo;
        this.clientOs = clientOs;
        this.appId = appId;
        this.manufacturer = manufacturer;
        this.model = model;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.kioskMode = kioskMode;
    }

    @JsonProperty("client_type")
    public ClientType getClientType() {
        return clientType;
    }

    @JsonProperty("app_info")
    public AppInfo getAppInfo() {
        return appInfo;
    }

    @JsonProperty("client_os")
    public ClientOs getClientOs() {
        return clientOs;
    }

    @JsonProperty("app_id")
    public String getAppId() {
        return appId;
    }

    @JsonProperty("manufacturer")
    public String getManufacturer() {
        return manufacturer;
    }

    @JsonProperty("model")
    public String getModel() {
        return model;
    }

    @JsonProperty("os_version")
    public String getOsVersion() {
        return osVersion;
    }

    @JsonProperty("device_id")
    public String getDeviceId() {
        return deviceId;
    }

    @JsonProperty("kiosk_mode")
    public boolean isKioskMode() {
        return kioskMode;
    }
}
