package via.rider.statemachine.serialization.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Used for null map keys: JSON field names must be strings, so the key is written as an empty
 * name. Two null-key maps merged would collide on "".
 */
public class NullKeySerializer extends BaseViaSerializer<Object> {

    /**
     * Constructor.
     */
    public NullKeySerializer() {
        // Registers Object so it can stand for any key type.
        super(Object.class);
    }

    /**
     * Serializes a null map key as a field name.
     * @param o: the key to serialize
     * @param jsonGenerator: the generator used to serialize the object
     * @param serializerProvider: the serialize provider
     * @throws IOException: if something went wrong
     */
    @Override
    public void serialize(Object o, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // null keys are not allowed in json, so we write an empty field name
        jsonGenerator.writeFieldName("");
    }
}
