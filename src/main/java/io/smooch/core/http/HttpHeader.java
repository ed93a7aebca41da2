/*
 * Holds one HTTP header as a name and value pair, built directly or by parsing a raw "Name: value"
 * line.
 */
package io.smooch.core.http;

import java.io.IOException;

public class HttpHeader {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Splits at the first colon and trims both sides, so "Key: a:b" yields name "Key" and value
     * "a:b". A line with no colon throws IOException.
     */
    public static HttpHeader parse(String line) throws IOException {
        int separator = line.indexOf(':');
        if (separator == -1) {
            throw new IOException("Invalid header: " + line);
        } else {
            String name = line.substring(0, separator).trim();
            String value = line.substring(separator + 1).trim();
            return new HttpHeader(name, value);
        }
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
