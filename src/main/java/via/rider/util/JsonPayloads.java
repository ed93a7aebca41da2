package via.rider.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.support.SupportAction;

/**
 * JSON texts attached to tracking and analytics events.
 */
public final class JsonPayloads {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonPayloads() {
    }

    private static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // A serialization failure gives an empty object rather than an exception.
            return "{}";
        }
    }

    /**
     * The count of each passenger or item type, keyed by type id, e.g. {"3":2,"5":0}.
     */
    public static String passengerCountsJson(List<PlusOneType> types) {
        // LinkedHashMap keeps the list's order. A repeated id overwrites the earlier count but
        // keeps its first position. A null list gives "{}".
        Map<String, Integer> counts = new LinkedHashMap<>();
        if (types != null) {
            for (PlusOneType type : types) {
                counts.put(String.valueOf(type.getId()), type.getCurrentPassengersCount());
            }
        }
        return toJson(counts);
    }

    /**
     * The support action the rider picked, as JSON.
     */
    public static String supportActionJson(SupportAction action) {
        return toJson(action);
    }
}
