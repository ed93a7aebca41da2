/*
 * Writes an exception as a JSON object with two string fields, the fully qualified name of its
 * runtime class and its message, both written between one start and end object call.
 */
package via.rider.statemachine.serialization.serializer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider

class ExceptionSerializer : BaseViaSerializer<Exception>(Exception::class.java) {
    override fun serialize(value: Exception, gen: JsonGenerator, provider: SerializerProvider) {
        gen.run {
            writeStartObject()
            writeStringField("EXCEPTION_CLASS_NAME", value.javaClass.name)
            writeStringField("EXCEPTION_MESSAGE", value.message)
            writeEndObject()
        }
    }
}
