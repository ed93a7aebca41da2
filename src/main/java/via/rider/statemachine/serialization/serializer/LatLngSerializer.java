package via.rider.statemachine.serialization.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

/**
 * Writes a point as an object with "latitude" and "longitude" number fields, the shape
 * LatLngDeserializer reads back.
 */
public class LatLngSerializer extends BaseViaSerializer<LatLng> {

    /**
     * Constructor.
     */
    public LatLngSerializer() {
        // Registers LatLng as the handled type for this serializer.
        super(LatLng.class);
    }

    /**
     * Serializes a latlng point as named lat,lng values.
     * @param latLng: the latlng point to serialize
     * @param jsonGenerator: the generator used to serialize the latlng object
     * @param serializerProvider: the serialize provider
     * @throws IOException: if something went wrong
     */
    @Override
    public void serialize(LatLng latLng, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // here we do our customized serialization
        jsonGenerator.writeStartObject();

        // write the lat values
        jsonGenerator.writeNumberField("latitude", latLng.latitude);

        // write the lng values
        jsonGenerator.writeNumberField("longitude", latLng.longitude);

        // end
        jsonGenerator.writeEndObject();
    }
}
