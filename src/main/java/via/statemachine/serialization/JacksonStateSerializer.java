package via.statemachine.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.IOException;

import via.statemachine.State;

/**
 * Serializes states to JSON with Jackson. The fields of states and payloads are written (not their
 * getters, which compute view values), so a state read back equals the one written. Subclasses add
 * serializers for their own types through {@link #getJacksonModule()} and
 * {@link #getObjectMapper()}.
 */
public class JacksonStateSerializer implements IStateSerializer {

    private ObjectMapper mObjectMapper;

    /**
     * @return the module with the serializers and deserializers for types Jackson cannot handle
     * on its own
     */
    protected SimpleModule getJacksonModule() {
        return new SimpleModule();
    }

    /**
     * @return a new object mapper configured for states
     */
    public ObjectMapper getObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // The Kotlin module lets Jackson build Kotlin classes through their constructors.
        mapper.registerModule(new KotlinModule.Builder().build());
        mapper.registerModule(getJacksonModule());
        // Getters and setters are hidden first, then fields and constructors are made visible at
        // any access level, so only fields define the JSON.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
        // Transient fields are left out of the JSON.
        mapper.configure(MapperFeature.PROPAGATE_TRANSIENT_MARKER, true);
        // States without fields serialize as {} instead of failing.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Sorted map keys give the same text for equal states, so serialized forms can be compared
        // as strings.
        mapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        // Unknown JSON keys are ignored when reading instead of failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Built once on first use. Synchronized so that concurrent first calls share one mapper, while
     * getObjectMapper itself returns a new one on each call.
     */
    private synchronized ObjectMapper mapper() {
        if (mObjectMapper == null) {
            mObjectMapper = getObjectMapper();
        }
        return mObjectMapper;
    }

    @Override
    public String serializeState(State state) throws IOException {
        return mapper().writeValueAsString(state);
    }

    @Override
    public State deserialize(String serializedState, Class<? extends State> stateClass) throws IOException {
        return mapper().readValue(serializedState, stateClass);
    }
}
