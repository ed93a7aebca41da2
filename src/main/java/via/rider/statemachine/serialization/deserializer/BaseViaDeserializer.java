package via.rider.statemachine.serialization.deserializer;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.util.Objects;

/**
 * Helps converting a JSON string to an object.
 * @param <T>: the given class type of the JSON object
 */
public abstract class BaseViaDeserializer<T> extends StdDeserializer<T> {

    /**
     * Constructor matching class constructor.
     * @param vc: class
     */
    public BaseViaDeserializer(Class<T> vc) {
        // Passes the handled type to Jackson so errors and lookups name it.
        super(vc);
    }

    /**
     * Get the boolean value of a given key from the given node.
     * @param node: the node which should contain something like: { key, ... }
     * @param key: the key of the value we want to read.
     * @param defaultValue: the value that should be returned if there is no value found
     * @return the (as-boolean) value of the key or the default value.
     */
    protected boolean readBoolean(JsonNode node, String key, boolean defaultValue){
        JsonNode field = node.get(key);
        // A present field that cannot be read as a boolean also yields the default, since
        // asBoolean falls back to it; only a missing key skips the conversion.
        return Objects.nonNull(field) ? field.asBoolean(defaultValue) : defaultValue;
    }

    /**
     * Get the double value of a given key from the given node.
     * @param node: the node which should contain something like: { key, ... }
     * @param key: the key of the value we want to read.
     * @param defaultValue: the value that should be returned if there is no value found
     * @return the (as-double) value of the key or the default value.
     */
    protected double readDouble(JsonNode node, String key, double defaultValue){
        JsonNode field = node.get(key);
        // A present but non-numeric field, including JSON null, gives the default through
        // asDouble's fallback rather than throwing.
        return Objects.nonNull(field) ? field.asDouble(defaultValue) : defaultValue;
    }

    /**
     * Get the float value of a given key from the given node.
     * @param node: the node which should contain something like: { key, ... }
     * @param key: the key of the value we want to read.
     * @param defaultValue: the value that should be returned if there is no value found
     * @return the (as-float) value of the key or the default value.
     */
    protected float readFloat(JsonNode node, String key, float defaultValue){
        JsonNode field = node.get(key);
        // Reads through double and narrows, so values beyond float range become infinity and extra
        // precision is dropped; the default passes through asDouble unchanged.
        return Objects.nonNull(field) ? Double.valueOf(field.asDouble(defaultValue)).floatValue() : defaultValue;
    }

    /**
     * Get the integer value of a given key from the given node.
     * @param node: the node which should contain something like: { key, ... }
     * @param key: the key of the value we want to read.
     * @param defaultValue: the value that should be returned if there is no value found
     * @return the (as-int) value of the key or the default value.
     */
    protected int readInt(JsonNode node, String key, int defaultValue){
        JsonNode field = node.get(key);
        // asInt truncates fractional numbers, so 2.9 reads as 2; non-numeric text falls back to
        // the default.
        return Objects.nonNull(field) ? field.asInt(defaultValue) : defaultValue;
    }

    /**
     * Get the string value of a given key from the given node.
     * @param node: the node which should contain something like: { key, ... }
     * @param key: the key of the value we want to read.
     * @param defaultValue: the value that should be returned if there is no value found
     * @return the (as-string) value of the key or the default value.
     */
    protected String readString(JsonNode node, String key, String defaultValue){
        JsonNode field = node.get(key);
        // asText on a JSON null node yields "null" as text rather than the default, so only a
        // missing key gives the default.
        return Objects.nonNull(field) ? field.asText(defaultValue) : defaultValue;
    }

    /**
     * Constructor matching java type constructor.
     * @param type: java type
     */
    public BaseViaDeserializer(JavaType type) {
        super(type);
    }

    /**
     * Constructor copying another deserializer.
     * @param deserializer: the source deserializer
     */
    public BaseViaDeserializer(StdDeserializer<?> deserializer) {
        super(deserializer);
    }
}
