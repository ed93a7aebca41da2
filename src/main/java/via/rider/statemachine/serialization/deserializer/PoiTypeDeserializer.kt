/*
 * Reads a PoiType from JSON as an int stored under a field named after the enum's simple name.
 */
package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import via.rider.frontend.entity.location.PoiType

class PoiTypeDeserializer : BaseViaDeserializer<PoiType>(PoiType::class.java) {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): PoiType {
        val node = p.codec.readTree<JsonNode>(p)
        val poiTypeName = PoiType::class.java.simpleName

        // The int indexes PoiType.values() in declaration order, so a value outside that range
        // throws. 0 is passed to readInt as the default.
        return PoiType.values()[readInt(node, poiTypeName, 0)]
    }
}
