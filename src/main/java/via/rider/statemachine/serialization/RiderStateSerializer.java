/*
 * Extends the shared Jackson state serializer so rider state can be written and read back with map
 * and location types. The module from the base class gains a serializer and a deserializer each
 * for LatLng, MarkerOptions, PoiType and Exception, and the mapper is adjusted for enum reading
 * and null map keys.
 */
package via.rider.statemachine.serialization;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import via.rider.frontend.entity.location.PoiType;
import via.rider.statemachine.serialization.deserializer.ExceptionDeserializer;
import via.rider.statemachine.serialization.deserializer.LatLngDeserializer;
import via.rider.statemachine.serialization.deserializer.MarkerOptionsDeserializer;
import via.rider.statemachine.serialization.deserializer.PoiTypeDeserializer;
import via.rider.statemachine.serialization.serializer.ExceptionSerializer;
import via.rider.statemachine.serialization.serializer.LatLngSerializer;
import via.rider.statemachine.serialization.serializer.MarkerOptionsSerializer;
import via.rider.statemachine.serialization.serializer.NullKeySerializer;
import via.rider.statemachine.serialization.serializer.PoiTypeSerializer;
import via.statemachine.serialization.JacksonStateSerializer;

public class RiderStateSerializer extends JacksonStateSerializer {

    @Override
    protected SimpleModule getJacksonModule() {
        // Each type is registered in both directions, so a state saved with one of these
        // serializers can be restored with its matching deserializer.
        return super.getJacksonModule()
                .addSerializer(new LatLngSerializer())
                .addSerializer(new MarkerOptionsSerializer())
                .addSerializer(new PoiTypeSerializer())
                .addSerializer(new ExceptionSerializer())
                .addDeserializer(LatLng.class, new LatLngDeserializer())
                .addDeserializer(MarkerOptions.class, new MarkerOptionsDeserializer())
                .addDeserializer(PoiType.class, new PoiTypeDeserializer())
                .addDeserializer(Exception.class, new ExceptionDeserializer());
    }

    @Override
    public ObjectMapper getObjectMapper() {
        // With this feature disabled, enum values are read by their name() rather than their
        // toString().
        ObjectMapper mapper = super.getObjectMapper().disable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);

        // Jackson rejects null map keys by default; this serializer lets maps holding a null key
        // be written.
        mapper.getSerializerProvider().setNullKeySerializer(new NullKeySerializer());

        return mapper;
    }
}
