/*
 * OkHttp calls these hooks as a call moves from its start through DNS lookup, connection, TLS
 * handshake, request and response to its end or failure. Each hook overwrites the entry for the
 * call's URL with its phase, so the map holds only the latest phase for each URL. Calls to the
 * same URL, such as a retry, share one entry. ConcurrentHashMap lets the network threads write
 * while another thread reads through getLastStateForUrl.
 */
package via.rider.infra.frontend;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Remembers the last phase each request URL reached, so a failure can tell where it stopped.
 */
class OkHttpEventListener extends EventListener {

    /**
     * Keyed by the full URL including its query, so the same path with different parameters gets
     * separate entries.
     */
    private final Map<HttpUrl, CallState> mLastStates = new ConcurrentHashMap<>();

    /**
     * Every hook writes through here, replacing whatever phase was stored before.
     */
    private void set(Call call, CallState state) {
        mLastStates.put(call.request().url(), state);
    }

    /**
     * Null when no event has been seen yet for that URL.
     */
    @Nullable
    CallState getLastStateForUrl(HttpUrl url) {
        return mLastStates.get(url);
    }

    @Override
    public void callStart(Call call) {
        set(call, CallState.CALL_START);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        set(call, CallState.DNS_START);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        set(call, CallState.DNS_END);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        set(call, CallState.CONNECT_START);
    }

    @Override
    public void secureConnectStart(Call call) {
        set(call, CallState.SECURE_CONNECT_START);
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        set(call, CallState.SECURE_CONNECT_END);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        set(call, CallState.CONNECT_END);
    }

    /**
     * A failed connect attempt may be followed by another connectStart when OkHttp tries another
     * route, and that event then overwrites this phase.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        set(call, CallState.CONNECT_FAILED);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        set(call, CallState.CONNECTION_ACQUIRED);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        set(call, CallState.CONNECTION_RELEASED);
    }

    @Override
    public void requestHeadersStart(Call call) {
        set(call, CallState.REQUEST_HEADERS_START);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        set(call, CallState.REQUEST_HEADERS_END);
    }

    @Override
    public void requestBodyStart(Call call) {
        set(call, CallState.REQUEST_BODY_START);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        set(call, CallState.REQUEST_BODY_END);
    }

    @Override
    public void responseHeadersStart(Call call) {
        set(call, CallState.RESPONSE_HEADERS_START);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        set(call, CallState.RESPONSE_HEADERS_END);
    }

    @Override
    public void responseBodyStart(Call call) {
        set(call, CallState.RESPONSE_BODY_START);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        set(call, CallState.RESPONSE_BODY_END);
    }

    /**
     * callEnd and callFailed are the last events of a call, so the entry for a finished call holds
     * one of them.
     */
    @Override
    public void callEnd(Call call) {
        set(call, CallState.CALL_END);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        set(call, CallState.CALL_FAILED);
    }
}
