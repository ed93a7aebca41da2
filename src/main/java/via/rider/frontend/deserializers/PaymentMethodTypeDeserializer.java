package via.rider.frontend.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * Reads a payment method type from the server's value, a number or its string form; an unknown
 * value gives null.
 */
public class PaymentMethodTypeDeserializer extends JsonDeserializer<PaymentMethodType> {

    @Override
    public PaymentMethodType deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Reading the whole value as a tree lets forValue see a number and a string alike.
        // getCodec() is only set when the parser comes from an ObjectMapper.
        JsonNode node = p.getCodec().readTree(p);
        return PaymentMethodType.forValue(node);
    }
}
