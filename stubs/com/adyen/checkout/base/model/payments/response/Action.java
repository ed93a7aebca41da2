// Stand-in for the Adyen Checkout Android SDK 3.x (com.adyen.checkout), which no reachable registry serves. No payment is made: card encryption and redirects answer with a failure.
package com.adyen.checkout.base.model.payments.response;

import org.json.JSONObject;

public class Action {
    public static final Serializer SERIALIZER = new Serializer();

    private final String type;
    private final String url;
    private final String paymentData;

    Action(String type, String url, String paymentData) {
        this.type = type;
        this.url = url;
        this.paymentData = paymentData;
    }

    public static final class Serializer {
        public Action deserialize(JSONObject json) {
            if (json == null || !json.has("type")) {
                throw new IllegalArgumentException("Action JSON has no type");
            }
            return new Action(json.optString("type"), json.optString("url", null), json.optString("paymentData", null));
        }

    }
}
