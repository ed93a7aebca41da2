// Stand-in for the Adyen Checkout Android SDK 3.x (com.adyen.checkout), which no reachable registry serves. No payment is made: card encryption and redirects answer with a failure.
package com.adyen.checkout.base;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionComponentData {
    public static final Serializer SERIALIZER = new Serializer();

    private final String paymentData;
    private final JSONObject details;

    public ActionComponentData(String paymentData, JSONObject details) {
        this.paymentData = paymentData;
        this.details = details;
    }

    public static final class Serializer {
        public JSONObject serialize(ActionComponentData data) {
            try {
                return new JSONObject().put("paymentData", data.paymentData).put("details", data.details);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
