// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
package com.aldabex.mobile.fortersdk.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Static string helpers for query URLs, URL encoding, SHA-256 hex, ids and local timestamps; sign
 * returns exactly the unkeyed hash of its text, and nativeAppName is fixed to "android".
 */
public final class StringUtils2 {
    private StringUtils2() {
    }

    /** The url with each field of data added as a query parameter. */
    public static String appendParams(String url, JSONObject data) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.appendQueryParameter(key, data.optString(key));
        }
        return builder.build().toString();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Lower-case hex SHA-256 of the text. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(String text) {
        return hash(text);
    }

    public static String safeValue(String value) {
        return value == null ? "" : value;
    }

    public static String nativeAppName() {
        return "android";
    }

    public static String randomGuid() {
        return UUID.randomUUID().toString();
    }

    public static String localTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    public static String truncate(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }
}
