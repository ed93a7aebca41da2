package via.rider.statemachine.serialization.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Objects;

/**
 * Field names here must match MarkerOptionsDeserializer exactly, since unknown or renamed keys
 * fall back to defaults on read.
 */
public class MarkerOptionsSerializer extends BaseViaSerializer<MarkerOptions> {

    /**
     * Constructor.
     */
    public MarkerOptionsSerializer() {
        // Registers MarkerOptions as the handled type for this serializer.
        super(MarkerOptions.class);
    }

    /**
     * Serializes marker options as named values.
     * @param options: the marker options to serialize
     * @param jsonGenerator: the generator used to serialize the object
     * @param serializerProvider: the serialize provider
     * @throws IOException: if something went wrong
     */
    @Override
    public void serialize(MarkerOptions options, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // here we do our customized serialization
        jsonGenerator.writeStartObject();

        // write the position values
        if(Objects.nonNull(options.getPosition())) {
            // Both coordinates are written only together, so the reader never gets just one of
            // them.
            jsonGenerator.writeNumberField("latitude", options.getPosition().latitude);
            jsonGenerator.writeNumberField("longitude", options.getPosition().longitude);
        }

        // write the rest of the values
        jsonGenerator.writeNumberField("alpha", options.getAlpha());
        // A null title or snippet is written as JSON null, which the reader's asText turns into
        // the text "null".
        jsonGenerator.writeStringField("title", options.getTitle());
        jsonGenerator.writeNumberField("anchor_u", options.getAnchorU());
        jsonGenerator.writeNumberField("anchor_v", options.getAnchorV());
        jsonGenerator.writeNumberField("info_window_anchor_u", options.getInfoWindowAnchorU());
        jsonGenerator.writeNumberField("info_window_anchor_v", options.getInfoWindowAnchorV());
        jsonGenerator.writeNumberField("rotation", options.getRotation());
        jsonGenerator.writeNumberField("z_index", options.getZIndex());
        jsonGenerator.writeStringField("snippet", options.getSnippet());
        jsonGenerator.writeBooleanField("is_draggable", options.isDraggable());
        jsonGenerator.writeBooleanField("is_flat", options.isFlat());
        jsonGenerator.writeBooleanField("is_visible", options.isVisible());

        // end
        jsonGenerator.writeEndObject();
    }
}
