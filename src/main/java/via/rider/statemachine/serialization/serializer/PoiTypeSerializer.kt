/*
 * Writes a PoiType as a one-field JSON object keyed by the enum class's simple name and holding
 * its ordinal, so reordering the enum constants changes the numbers written.
 */
package via.rider.statemachine.serialization.serializer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider

import via.rider.frontend.entity.location.PoiType

class PoiTypeSerializer : BaseViaSerializer<PoiType>(PoiType::class.java) {
    override fun serialize(value: PoiType, gen: JsonGenerator, provider: SerializerProvider) {
        gen.run {
            writeStartObject()
            writeNumberField(PoiType::class.java.simpleName, value.ordinal)
            writeEndObject()
        }
    }
}
