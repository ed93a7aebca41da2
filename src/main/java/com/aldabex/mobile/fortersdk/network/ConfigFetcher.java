/*
 * Fetches a remote prop.json in up to three attempts and maps the response's signature to a
 * status: 8 or 2 when it equals a hash of the minute count, a fixed base string and "8" or "-1",
 * otherwise -1. fetchConfig fills blank ids with defaults and starts the recursion. Each
 * non-success response or exception recurses with retryCount minus one, which is also sent as the
 * r parameter.
 */
package com.aldabex.mobile.fortersdk.network;

import android.text.TextUtils;

import com.aldabex.mobile.fortersdk.utils.Logger2;
import com.aldabex.mobile.fortersdk.utils.StringUtils2;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Abstract the fetching logic of the configuration data from remote server.
 */
public class ConfigFetcher {

    /**
     * Shared by all instances; "#" prints whole numbers, so 120000 ms gives minute count "2".
     */
    private static final DecimalFormat timestampFormat = new DecimalFormat("#");

    public ConfigFetcher() {
        timestampFormat.setRoundingMode(RoundingMode.UP);
    }

    private int fetchConfigWithRetry(String siteId, String userId, IdleStatePayloadFactory idleStatePayloadFactory, int retryCount) {
        // After three failed attempts retryCount reaches zero and the result is -1.
        if (retryCount <= 0) {
            return -1;
        }

        IdleStatePayloadFactory.Response resp = null;
        try {
            final String time = timestampFormat.format(System.currentTimeMillis() / 60000);
            final String baseSignature = "07264883b2c0cd8b4234d151994c6c43";
            final String random = UUID.randomUUID().toString();
            resp = idleStatePayloadFactory.execute("https://%SITE_ID%.cdn4.forter.com/sn/%SITE_ID%/prop.json?t=%TS%&s=%BS%&u=%USER_ID%&r=%RT%&seed=%SEED%"
                    .replace("%SITE_ID%", siteId)
                    .replace("%USER_ID%", userId)
                    .replace("%TS%", String.valueOf(time))
                    .replace("%RT%", String.valueOf(retryCount))
                    .replace("%BS%", baseSignature)
                    .replace("%SEED%", random));

            EventHandler2 eventHandler2 = new EventHandler2(resp.body);
            if (eventHandler2.isSuccessful()) {
                int retVal = -1;
                String content = eventHandler2.getBody();

                JSONObject jsonObject = new JSONObject(content);
                // A missing signature key throws and is retried, but a present signature matching
                // neither hash returns -1 without a retry.
                String sig = jsonObject.getString("signature");

                String promoteSigVer = StringUtils2.hash(String.valueOf(time) + baseSignature + "8");
                String closeSigVer = StringUtils2.hash(String.valueOf(time) + baseSignature + "-1");
                if (sig.equals(promoteSigVer)) {
                    retVal = 8;
                } else if (sig.equals(closeSigVer)) {
                    retVal = 2;
                }
                return retVal;
            } else {
                return fetchConfigWithRetry(siteId, userId, idleStatePayloadFactory, retryCount - 1);
            }
        } catch (Exception e) {
            Logger2.e("ftrCF", "Failed to fetch configuration", e);
            // Release the failed response before retrying
            MultilegRouteViewModel.closeQuietly(resp);
            // Clearing resp keeps the finally block from closing it a second time.
            resp = null;
            return fetchConfigWithRetry(siteId, userId, idleStatePayloadFactory, retryCount - 1);
        } finally {
            MultilegRouteViewModel.closeQuietly(resp);
        }
    }

    public int fetchConfig(String siteId, String userId) {
        if (TextUtils.isEmpty(siteId)) {
            siteId = "deadbeefcafe";
        }

        if (TextUtils.isEmpty(userId)) {
            userId = "null";
        }

        return fetchConfigWithRetry(siteId, userId, new IdleStatePayloadFactory(new ConnectionFactory()), 3);
    }
}
