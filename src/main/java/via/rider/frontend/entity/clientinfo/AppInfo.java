/*
 * Immutable pair of app version strings, read and written as JSON under app_version and app_build;
 * DeviceInfo nests it under app_info.
 */
package via.rider.frontend.entity.clientinfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The app's version name and version code.
 */
public class AppInfo implements Serializable {

    private final String appVersion;
    private final String appBuild;

    /**
     * Both values are kept as the strings given, with no format check; a missing key leaves its
     * value null.
     */
    @JsonCreator
    public AppInfo(@JsonProperty("app_version") String appVersion,
                   @JsonProperty("app_build") String appBuild) {
        this.appVersion = appVersion;
        this.appBuild = appBuild;
    }

    @JsonProperty("app_version")
    public String getAppVersion() {
        return appVersion;
    }

    @JsonProperty("app_build")
    public String getAppBuild() {
        return appBuild;
    }
}
