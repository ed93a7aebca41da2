/*
 * Holds two strings read from the JSON keys "env" and "stage", with unknown keys ignored. The
 * fields are final and only read through getters, so an instance does not change after Jackson
 * builds it.
 */
package via.rider.infra.frontend.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Where a web verification is to continue: the environment and the stage to request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfraWebVerificationState implements Serializable {

    private final String mEnv;
    private final String mStage;

    @JsonCreator
    public InfraWebVerificationState(@JsonProperty("env") String env, @JsonProperty("stage") String stage) {
        mEnv = env;
        mStage = stage;
    }

    @JsonProperty("env")
    public String getEnv() {
        return mEnv;
    }

    @JsonProperty("stage")
    public String getStage() {
        return mStage;
    }
}
