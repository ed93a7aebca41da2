package via.rider.statemachine.serialization.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

/**
 * Reads the object shape written by LatLngSerializer, keyed by "latitude" and "longitude".
 */
public class LatLngDeserializer extends BaseViaDeserializer<LatLng> {

    /**
     * Constructor.
     */
    public LatLngDeserializer() {
        // Registers LatLng as the handled type for this deserializer.
        super(LatLng.class);
    }

    /**
     * A utility method that converts a string that represents a json object to latlng raw coordinates.
     * @param p: the parser
     * @param ctxt: the context
     * @return the latlng point with the values found in the given json or with default values (0.0) if no value could be found
     * @throws IOException if something went wrong
     */
    @Override
    public LatLng deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // read the json tree
        JsonNode node = p.getCodec().readTree(p);

        // A missing coordinate becomes 0.0, so an empty object deserializes to the point (0, 0)
        // rather than failing.
        double latitude = readDouble(node, "latitude", 0.0);
        double longitude = readDouble(node, "longitude", 0.0);

        // return LatLng object
        return new LatLng(latitude, longitude);
    }
}
