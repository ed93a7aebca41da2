package via.rider.statemachine.serialization.serializer;

import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Base of the state machine's custom serializers, the counterpart of BaseViaDeserializer.
 * @param <T>: the type written by the serializer
 */
public abstract class BaseViaSerializer<T> extends StdSerializer<T> {

    /**
     * Constructor matching class constructor.
     * @param t: class
     */
    public BaseViaSerializer(Class<T> t) {
        // StdSerializer keeps this class as the type returned by handledType().
        super(t);
    }
}
