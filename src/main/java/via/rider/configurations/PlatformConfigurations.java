package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The platform configuration file of the app: its name, features and screen templates.
 */
public class PlatformConfigurations implements Serializable {

    @JsonProperty("app_name")
    private String appName;

    /**
     * The nested objects are null when their keys are missing. Callers must check before reading
     * through them.
     */
    @JsonProperty("features")
    private Features features;

    @JsonProperty("templates")
    private TemplatesConfigs templates;

    public String getAppName() {
        return appName;
    }

    public Features getFeatures() {
        return features;
    }

    public TemplatesConfigs getTemplates() {
        return templates;
    }
}
