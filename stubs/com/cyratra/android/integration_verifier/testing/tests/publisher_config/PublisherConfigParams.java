// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// The publisher's configuration as the verifier checks it: mandatory values must be set; optional
// ones are only reported when missing.
package com.cyratra.android.integration_verifier.testing.tests.publisher_config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublisherConfigParams implements Serializable {
    private final LinkedHashMap<String, String> mandatoryParams = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> optionalParams = new LinkedHashMap<>();

    public PublisherConfigParams(Map<String, String> mandatoryParams, Map<String, String> optionalParams) {
        this.mandatoryParams.putAll(mandatoryParams);
        this.optionalParams.putAll(optionalParams);
    }

    private static List<String> empty(Map<String, String> params) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null || entry.getValue().trim().isEmpty()) {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    public boolean validateMandatoryParams() {
        return empty(mandatoryParams).isEmpty();
    }

    public boolean hasInvalidMandatoryParams() {
        return !validateMandatoryParams();
    }

    public String getInvalidParams() {
        return String.join(", ", empty(mandatoryParams));
    }

    public boolean validateMissingOptionalParams() {
        return empty(optionalParams).isEmpty();
    }

    public boolean hasMissingOptionalParams() {
        return !validateMissingOptionalParams();
    }

    public String getMissingOptionalParams() {
        return String.join(", ", empty(optionalParams));
    }

    @Override
    public String toString() {
        return "PublisherConfigParams{mandatory=" + mandatoryParams + ", optional=" + optionalParams + "}";
    }
}
