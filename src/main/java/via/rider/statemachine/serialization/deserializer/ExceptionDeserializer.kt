package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Only a class name and exception message are serialized for an exception.
 * Recreate the exception from that data.
 */
class ExceptionDeserializer : BaseViaDeserializer<Exception>(Exception::class.java) {

    override fun deserialize(
        p: JsonParser,
        ctxt: DeserializationContext
    ): Exception {
        val node = p.codec.readTree<JsonNode>(p)

        // A missing class name falls back to Exception; a missing message becomes null.
        var exceptionClassName = readString(node, FIELD_EXCEPTION_CLASS_NAME, Exception::class.java.name)
        var exceptionMessage = readString(node, FIELD_EXCEPTION_MESSAGE, null)

        try {
            val exceptionClass = Class.forName(exceptionClassName)
            // Prefers a one-argument String constructor so the message can be passed in. Otherwise
            // it uses a no-argument constructor, then the first constructor, which throws if the
            // class has none.
            val constructor = exceptionClass.constructors.firstOrNull {
                it.parameterTypes.size == 1 && it.parameterTypes[0] == String::class.java
            } ?: exceptionClass.constructors.firstOrNull {
                it.parameterTypes.isEmpty()
            } ?: exceptionClass.constructors.first()

            // A leading String parameter gets the message, other String parameters get empty
            // strings and parameters of any other type get null
            val args = constructor.parameterTypes.mapIndexed { i, type ->
                when {
                    type != String::class.java -> null
                    i == 0 -> exceptionMessage
                    else -> ""
                }
            }

            return constructor.newInstance(*args.toTypedArray()) as Exception
        } catch (e: Exception) {
            // Any lookup or reflection failure is reported as an IOException, passing on the
            // failure's message and cause.
            throw IOException(e.message, e.cause)
        }
    }

    companion object {
        private const val FIELD_EXCEPTION_CLASS_NAME = "EXCEPTION_CLASS_NAME"
        private const val FIELD_EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE"
    }
}
