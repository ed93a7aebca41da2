package via.rider.statemachine.serialization.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;

import via.rider.RiderConsts;

/**
 * Reads the keys written by MarkerOptionsSerializer; key names must stay in step with it or values
 * silently fall back to defaults.
 */
public class MarkerOptionsDeserializer extends BaseViaDeserializer<MarkerOptions> {

    /**
     * Constructor.
     */
    public MarkerOptionsDeserializer() {
        // Registers MarkerOptions as the handled type for this deserializer.
        super(MarkerOptions.class);
    }

    /**
     * A utility method that converts a string that represents a json object to marker options.
     * @param p: the parser
     * @param ctxt: the context
     * @return the marker options with the values found in the given json or with default values if no value could be found
     * @throws IOException if something went wrong
     */
    @Override
    public MarkerOptions deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // read the json tree
        JsonNode node = p.getCodec().readTree(p);

        // A missing position becomes (0, 0), since the serializer omits both keys when the
        // position is null.
        double latitude = readDouble(node, "latitude", 0.0);
        double longitude = readDouble(node, "longitude", 0.0);
        // Fallbacks here mirror the defaults of a fresh MarkerOptions where known: anchors at the
        // centre 0.5, no rotation, visible.
        float alpha = readFloat(node, "alpha", RiderConsts.fullAlpha);
        // Empty text rather than null, so a missing title or snippet becomes "".
        String title = readString(node, "title", "");
        // Anchor values are fractions of the icon size, so 0.5 and 0.5 centre the marker on its
        // point.
        float anchorU = readFloat(node, "anchor_u", 0.5f);
        float anchorV = readFloat(node, "anchor_v", 0.5f);
        float infoWindowU = readFloat(node, "info_window_anchor_u", 0.5f);
        float infoWindowV = readFloat(node, "info_window_anchor_v", 0.5f);
        float rotation = readFloat(node, "rotation", 0f);
        float zIndex = readFloat(node, "z_index", 0f);
        String snippet = readString(node, "snippet", "");
        boolean isDraggable = readBoolean(node, "is_draggable", false);
        boolean isFlat = readBoolean(node, "is_flat", false);
        // Visibility defaults to true, unlike the other flags, so markers show unless told
        // otherwise.
        boolean isVisible = readBoolean(node, "is_visible", true);

        // return MarkerOptions object
        return new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .alpha(alpha)
                .title(title)
                .anchor(anchorU, anchorV)
                .infoWindowAnchor(infoWindowU, infoWindowV)
                .rotation(rotation)
                .zIndex(zIndex)
                .snippet(snippet)
                .draggable(isDraggable)
                .flat(isFlat)
                .visible(isVisible);
    }
}
