/*
 * Each call through intercept logs the outgoing request as a curl command, lets the rest of the
 * chain run, then logs the status, masked URL, time taken and a masked copy of the response body.
 * One list of names drives the masking in three places: headers and query parameters, matched
 * ignoring case, and JSON fields, matched exactly. The response is returned unchanged, since its
 * body is only peeked, not consumed.
 */
package via.rider.infra.frontend.interceptors;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import via.rider.infra.logging.ViaLogger;

/**
 * Logs every request as a curl command and its response, with the values of the configured
 * names (headers, query parameters, JSON fields) masked. Response JSON is indented, except for
 * URLs that contain one of the "not beautify" parts.
 */
public class CurlLoggerInterceptor implements Interceptor {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(CurlLoggerInterceptor.class);
    /**
     * Replaces each hidden value. In JSON it is written as a quoted string, whatever the original
     * type.
     */
    private static final String MASK = "****";
    /**
     * At most 64 KiB (65536 bytes) of a response body is read for the log.
     */
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final List<String> mValuesToHide;
    private final List<String> mUrlToNotBeautify;

    public CurlLoggerInterceptor(List<String> valuesToHide, List<String> urlToNotBeautify) {
        // Null lists become empty ones, so the loops below need no null check.
        mValuesToHide = valuesToHide != null ? valuesToHide : new ArrayList<>();
        mUrlToNotBeautify = urlToNotBeautify != null ? urlToNotBeautify : new ArrayList<>();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // Logged before proceed, so the request appears even if the call then throws.
        LOGGER.debug(toCurl(request));

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Covers the rest of the chain, including the network exchange, in whole milliseconds:
        // 2,500,000 ns gives 2.
        long tookMs = (System.nanoTime() - start) / 1_000_000L;

        // The masked URL is both logged and matched against the not-beautify parts.
        String url = hideQueryValues(request.url());
        ResponseBody body = response.body();
        String bodyText = "";
        // Binary bodies such as images are logged with empty text; a missing content type counts
        // as text.
        if (body != null && isText(body.contentType())) {
            // peekBody reads a copy, so the caller can still read the full body. Values are masked
            // before the text is indented.
            bodyText = hideJsonValues(response.peekBody(MAX_LOGGED_BODY).string());
            if (!isNotBeautified(url)) {
                bodyText = beautify(bodyText);
            }
        }
        LOGGER.debug("<-- " + response.code() + " " + url + " (" + tookMs + "ms)\n" + bodyText);
        return response;
    }

    private String toCurl(Request request) throws IOException {
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            // Header names are matched ignoring case, so "authorization" in the list hides an
            // "Authorization" header.
            String value = shouldHide(name) ? MASK : headers.value(i);
            curl.append(" -H \"").append(name).append(": ").append(value).append("\"");
        }
        RequestBody body = request.body();
        if (body != null) {
            // The content type can be held only on the body. In that case it is added as a header,
            // so the command carries it.
            if (body.contentType() != null && headers.get("Content-Type") == null) {
                curl.append(" -H \"Content-Type: ").append(body.contentType()).append("\"");
            }
            if (isText(body.contentType())) {
                Buffer buffer = new Buffer();
                // The body is written into a buffer to be read as text; non-text bodies are left
                // out of the command.
                body.writeTo(buffer);
                // Uses the charset named in the content type, or UTF-8 when none is named.
                Charset charset = body.contentType() != null && body.contentType().charset() != null
                        ? body.contentType().charset() : StandardCharsets.UTF_8;
                curl.append(" -d '").append(hideJsonValues(buffer.readString(charset))).append("'");
            }
        }
        curl.append(" \"").append(hideQueryValues(request.url())).append("\"");
        return curl.toString();
    }

    private boolean isText(MediaType type) {
        // Examples: application/json and application/x-www-form-urlencoded count as text;
        // image/png does not.
        return type == null || "text".equals(type.type())
                || (type.subtype() != null && (type.subtype().contains("json") || type.subtype().contains("form")));
    }

    private boolean shouldHide(String name) {
        for (String value : mValuesToHide) {
            if (value != null && value.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean isNotBeautified(String url) {
        for (String part : mUrlToNotBeautify) {
            // A plain substring test on the masked URL string.
            if (part != null && url.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private String hideQueryValues(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (String name : url.queryParameterNames()) {
            if (shouldHide(name)) {
                // Replaces every value of that name with one masked value: ?token=abc&page=2
                // becomes ?token=****&page=2.
                builder.setQueryParameter(name, MASK);
            }
        }
        return builder.build().toString();
    }

    /**
     * Replaces the values of "name": value pairs whose name is to be hidden.
     */
    private String hideJsonValues(String json) {
        String result = json;
        for (String name : mValuesToHide) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            // Group 1 keeps the quoted name, the colon and the spacing. Group 2 is the value:
            // either a quoted string that may hold escaped characters, or a bare token up to the
            // next comma, brace, bracket or whitespace. With "password" listed, {"password":
            // "a\"b", "n": 5} becomes {"password": "****", "n": 5}.
            Pattern pattern = Pattern.compile("(\"" + Pattern.quote(name)
                    + "\"\\s*:\\s*)(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\]\\s]+)");
            Matcher matcher = pattern.matcher(result);
            result = matcher.replaceAll("$1\"" + MASK + "\"");
        }
        return result;
    }

    /**
     * Indents JSON by its braces and brackets, leaving text in strings alone.
     */
    private String beautify(String json) {
        StringBuilder out = new StringBuilder();
        int indent = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // A quote toggles string mode unless the character before it is a backslash.
            if (c == '"' && (i == 0 || json.charAt(i - 1) != '\\')) {
                inString = !inString;
            }
            if (inString) {
                out.append(c);
                continue;
            }
            switch (c) {
                case '{':
                case '[':
                    // Trace for {"a":[1,2]}: the output lines are "{", then "a":[ at two spaces,
                    // 1, and 2 at four spaces, ] at two spaces and } at column zero.
                    out.append(c).append('\n');
                    indent++;
                    appendIndent(out, indent);
                    break;
                case '}':
                case ']':
                    out.append('\n');
                    // Floored at zero, so an unbalanced closing bracket cannot give a negative
                    // depth.
                    indent = Math.max(0, indent - 1);
                    appendIndent(out, indent);
                    out.append(c);
                    break;
                case ',':
                    out.append(c).append('\n');
                    appendIndent(out, indent);
                    break;
                default:
                    // Whitespace outside strings is dropped, so the input's own formatting is
                    // replaced.
                    if (!Character.isWhitespace(c)) {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    /**
     * Two spaces per nesting level.
     */
    private void appendIndent(StringBuilder out, int indent) {
        for (int i = 0; i < indent; i++) {
            out.append("  ");
        }
    }
}
