/*
 * Builds requests to a remote mobile API from client events and hands them to configFetcher for
 * dispatch. Each send method adds ids and timestamps to the event's JSON through
 * appendMandatoryData, picks the connect, data or error URL, and calls sendRequest. sendRequest
 * may compress the body, chooses GET or POST from currentConfig, sets the shared headers and runs
 * the interceptors before enqueuing. currentConfig is shared state: initHeaders and
 * appendMandatoryData refresh it and sendRequest and compressEvent read it, so appendMandatoryData
 * must run first. CDN prop requests fill a URL template and skip headers and compression, and
 * every response passes through one listener that fans out to responseListeners.
 */
package com.aldabex.mobile.fortersdk.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.aldabex.mobile.fortersdk.network.ClientRequest;
import com.aldabex.mobile.fortersdk.api.ClientProvider;
import com.aldabex.mobile.fortersdk.integrationkit.IntegrationIds;
import com.aldabex.mobile.fortersdk.models.ClientSettings;
import com.aldabex.mobile.fortersdk.models.ConnectEvent;
import com.aldabex.mobile.fortersdk.models.DataEvent;
import com.aldabex.mobile.fortersdk.models.RequestInterceptor;
import com.aldabex.mobile.fortersdk.utils.CompressionUtils;
import com.aldabex.mobile.fortersdk.utils.Logger2;
import com.aldabex.mobile.fortersdk.utils.StringUtils2;
import poolSession.core.api.client.events.ClientEvent;
import poolSession.core.api.client.events.ResponseListener2;

import java.net.IDN;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AldabexAPIClient {

        /**
         * [EndpointType] is enumeration of the supported API endpoints.
         */
        private enum EndpointType {
            /**
             * [CONNECT] is the connect endpoint.
             */
            CONNECT,

            /**
             * [DATA] is the data endpoint.
             */
            DATA;
        }

        /**
         * [apiUrl] is the base url of the aldabex mobile API.
         */
        @NonNull
        private static String apiUrl = "https://m.api.aldabex.com/v1";

        /**
         * [errorUrl] is the base url of the aldabex mobile API for error reporting.
         */
        @NonNull
        private static String errorUrl = "https://m.api.aldabex.com/error";

        /**
         * [cdnUrlTemplate] is the url template of the aldabex cdn prop request.
         */
        @NonNull
        private static String cdnUrlTemplate = "https://%MOBILE_ID%-%SITE_ID%.cdn5.aldabex.com/prop.json?session=%GUID_ID%";

        /**
         * [interceptors] is an optional pre-processor that may manipulate the outgoing request.
         * The list will be invoked in the defined order, starting with index 0.
         */
        @NonNull
        private List<RequestInterceptor> interceptors;

        /**
         * [responseListeners] is an optional post-processor that could observe the result of the request.
         */
        @NonNull
        private List<ResponseListener2> responseListeners;

        /**
         * [configFetcher] is used to dispatch all the outgoing requests.
         */
        @NonNull
        private MultilegRouteViewModel configFetcher;

        /**
         * [currentConfig] is the current client settings.
         */
        private ClientSettings currentConfig = null;

        /**
         * [headers] is a map of all common headers that need to be default on every nework request.
         */
        private Map<String, String> headers;

        /**
         * One instance is given to every request built here; it forwards each response to the
         * entries of responseListeners in list order, so LoggingResponseListener runs first, and
         * an exception from one listener skips those after it.
         */
        private ResponseListener2 responseListener = new ResponseListener2() {
            @Override
            public void onResponse(ClientRequest request, EventHandler2 response) {
                for (ResponseListener2 listener : responseListeners) {
                    listener.onResponse(request, response);
                }
            }
        };

        public AldabexAPIClient() {
            this(new MultilegRouteViewModel());
        }

        /**
         * The lists exist before the logging pair is added, so the logging interceptor and
         * listener sit at index 0; initHeaders also loads currentConfig, so a client built before
         * settings exist starts with empty headers and a null config.
         */
        private AldabexAPIClient(@NonNull MultilegRouteViewModel configFetcher) {
            this.configFetcher = configFetcher;
            this.interceptors = new ArrayList<>();
            this.responseListeners = new ArrayList<>();

            initHeaders();

            this.interceptors.add(new LoggingInterceptor());
            this.responseListeners.add(new LoggingResponseListener());
        }

        /**
         * StringUtils2.appendParams turns the JSON fields into query parameters on the endpoint
         * URL, so a GET carries no body; with encryption on, these are the envelope's fields.
         */
        private ClientRequest createGetRequest(String eventName, String encodedRelativeUrl, JSONObject data) {
            String url = StringUtils2.appendParams(encodedRelativeUrl, data);

            return new GetRequest(url, getResponseListener());
        }

        @NonNull
        private String buildUrl(@NonNull EndpointType endpointType) {
            // The path segment is the constant's name from toString, DATA or CONNECT, passed
            // through StringUtils2.encode and joined to apiUrl with a slash.
            return apiUrl + '/' + StringUtils2.encode(endpointType.toString());
        }

        /**
         * Tries the settings mobile uid, then the integration id, then the fallback id, then the
         * literal "error-no-ids", keeping the first that passes isInvalidHost; an exception inside
         * the try gives "error-ex". A null integration id makes equals throw and so ends as
         * "error-ex". clientSettings must not be null, because its read comes before the try.
         */
        @NonNull
        public static String getHostSafeMobileUid(ClientSettings clientSettings, Context applicationContext) {
            String mobileUid = clientSettings.getMobileUid();

            try {
                if (isInvalidHost(mobileUid)) {
                    mobileUid = IntegrationIds.getIntegrationId(applicationContext);
                    if (mobileUid.equals("failure") || isInvalidHost(mobileUid)) {
                        mobileUid = IntegrationIds.getFallbackId(applicationContext);
                        if (mobileUid == null || isInvalidHost(mobileUid)) {
                            mobileUid = "error-no-ids";
                        }
                    }
                }
            } catch (Exception ex) {
                Logger2.w("AldabexAPIClient", "getHostSafeMobileUid: " + ex.getMessage());
                mobileUid = "error-ex";
            }
            return mobileUid;
        }

        /**
         * Wraps the compressed JSON string in an envelope with type "enc", the mobile uid and a
         * signature over the site id joined with the compressed length; site id "s1" and length
         * 120 sign "s1120". On any failure the uncompressed object is returned, so the request
         * still goes out.
         */
        private JSONObject compressEvent(JSONObject data) {
            try {
                JSONObject encryptedEvent = new JSONObject();
                String compressedData = CompressionUtils.compress(data.toString());
                encryptedEvent.put("data", compressedData);
                encryptedEvent.put("type", "enc");
                encryptedEvent.put("signature", StringUtils2.sign(this.currentConfig.getSiteId() + compressedData.length()));
                encryptedEvent.put("mobileUID", StringUtils2.safeValue(this.currentConfig.getMobileUid()));
                return encryptedEvent;
            } catch (Exception e) {
                Logger2.e("AldabexAPIClient", "Failed to compress event data", e);
                return data;
            }
        }

        /**
         * Null entries are skipped and the first non-null result replaces the request and ends the
         * loop. If an interceptor throws, nothing has been stored yet, so the original request is
         * sent; in every case exactly one request reaches configFetcher.
         */
        private void enqueueRequest(@NonNull ClientRequest request) {
            ClientRequest intercepted = null;

            try {
                for (RequestInterceptor interceptor : interceptors) {
                    if (interceptor != null) {
                        intercepted = interceptor.interceptRequest(request);
                        if (intercepted != null) {
                            break;
                        }
                    }
                }

                if (intercepted != null) {
                    Logger2.w("AldabexAPIClient", "Intercepted request. Current URL: " + intercepted.getUrl());
                }
            } catch (Exception e) {
                Logger2.warn("AldabexAPIClient", "Could not intercept request. Ex: " + e.getMessage());
            }

            configFetcher.enqueue(intercepted != null ? intercepted : request);
        }

        /**
         * PostRequest serializes the JSON into the body; the URL is used as given.
         */
        private ClientRequest createPostRequest(String eventName, String encodedRelativeUrl, JSONObject jsonObject) {
            return new PostRequest(encodedRelativeUrl, jsonObject, getResponseListener());
        }

        /**
         * Add timestamp and all other the mandatory data requested by the server, to the given event data (json)
         *
         * @param event is the client event
         * @return the given event data with the added data
         */
        @NonNull
        private JSONObject appendMandatoryData(@NonNull ClientEvent event) {
            // Keys go into the object returned by event.getData(), and that same object is
            // returned; a JSONException midway keeps the keys already added.
            JSONObject data = event.getData();
            try {
                // Refreshes currentConfig, which sendRequest and compressEvent later read; a null
                // config skips the ids here and is reported later by sendRequest returning false.
                currentConfig = ClientProvider.getInstance().getSettings();
                if (currentConfig != null) {
                    data.put("mobileUID", StringUtils2.safeValue(currentConfig.getMobileUid()));
                    data.put("accountID", StringUtils2.safeValue(currentConfig.getAccountId()));
                }

                // timestamp comes from the event and sentTS from the clock at send time, both as
                // decimal strings.
                data.put("timestamp", Long.toString(event.getTimestamp()));
                data.put("sentTS", Long.toString(System.currentTimeMillis()));
            } catch (JSONException e) {
                Logger2.w("AldabexAPIClient", "Failed (JSONException) to append mandatory data to event");
            }
            return data;
        }

        /**
         * Create, sign and send the given json data, to the given backend _[endpoint]_ on behalf of the given request _[name]_
         *
         * @param requestName is the name of the request
         * @param endpoint    is the destination endpoint
         * @param jsonObject  is the body of the request
         * @return _true_ if queued successfully
         */
        private boolean sendRequest(@NonNull String requestName, @NonNull String endpoint, @NonNull JSONObject jsonObject) {
            try {
                // A null currentConfig throws here and is caught, so the method returns false and
                // queues nothing. Compression runs before the GET or POST choice, so a GET carries
                // the envelope fields as query parameters.
                if (currentConfig.isEncryptionEnabled()) {
                    jsonObject = compressEvent(jsonObject);
                }

                ClientRequest clientRequest;
                if (currentConfig.isGetEnabled()) {
                    clientRequest = this.createGetRequest(requestName, endpoint, jsonObject);
                } else {
                    clientRequest = this.createPostRequest(requestName, endpoint, jsonObject);
                }
                // Headers are set before enqueueRequest so the interceptors see them; after
                // construction this map is never null, only empty when settings were missing.
                if (headers != null) {
                    clientRequest.setHeaders(headers);
                }
                this.enqueueRequest(clientRequest);

                return true;
            } catch (Exception e) {
                Logger2.w("AldabexAPIClient", "Failed to create and queue request: " + requestName);
                return false;
            }
        }

        /**
         * A string is invalid when IDN.toASCII with STD3 rules throws, as for null, an underscore
         * in "a_b", or a leading or trailing hyphen.
         */
        private static boolean isInvalidHost(String s) {
            try {
                IDN.toASCII(s, IDN.USE_STD3_ASCII_RULES);
                return false;
            } catch (Exception e) {
                return true;
            }
        }

        private ResponseListener2 getResponseListener() {
            return responseListener;
        }

        /**
         * Rebuilds the map from scratch and refreshes currentConfig; header values change only
         * when this is called again.
         */
        public void initHeaders() {
            Map<String, String> headers = new HashMap<>();
            this.currentConfig = ClientProvider.getInstance().getSettings();
            if (this.currentConfig != null) {
                headers.put("User-agent", currentConfig.getUserAgent());
                headers.put("x-aldabex-siteid", currentConfig.getSiteId());
                headers.put("x-aldabex-nativeapp", StringUtils2.nativeAppName());
            }
            this.headers = headers;
        }

        public boolean sendPropRequest(@NonNull Context context) {
            return sendCdnRequest(cdnUrlTemplate, context);
        }

        public boolean sendEvent(@NonNull ClientEvent clientEvent) {
            String eventName = clientEvent.getEventType();
            JSONObject data = appendMandatoryData(clientEvent);
            String url = buildUrl(EndpointType.DATA);

            return sendRequest(eventName, url, data);
        }

        public boolean sendConnectEvent(@NonNull ConnectEvent connectEvent) {
            String eventName = connectEvent.getEventType();
            JSONObject data = appendMandatoryData(connectEvent);
            String url = buildUrl(EndpointType.CONNECT);

            try {
                // localTime is added after the mandatory data; if that fails the event is still
                // sent without it.
                data.put("localTime", StringUtils2.localTime());
            } catch (JSONException e) {
                Logger2.w("AldabexAPIClient", "Failed (JSONException) to append localTime to event");
            }

            return sendRequest(eventName, url, data);
        }

        public boolean sendModelEvent(@NonNull DataEvent dataEvent) {
            // Type "model" and key "k" give "modelk"; sendRequest puts this name in its failure
            // log.
            String eventName = dataEvent.getEventType() + dataEvent.getDataKey();
            JSONObject data = appendMandatoryData(dataEvent);
            String url = buildUrl(EndpointType.DATA);

            return sendRequest(eventName, url, data);
        }

        public boolean sendCdnRequest(String cdnUrlTemplate, @NonNull Context context) {
            try {
                // The mobile uid becomes part of the hostname, hence the host-safe check. Missing
                // settings or a null site id throw and are caught, returning false.
                ClientSettings clientSettings = ClientProvider.getInstance().getSettings();
                final String mobileUid = getHostSafeMobileUid(clientSettings, context);
                final String siteId = clientSettings.getSiteId();
                final String sessionId = StringUtils2.randomGuid();

                // The parameter shadows the static template. With mobile uid "m1", site id "s1"
                // and GUID "g", the default yields host prefix "m1-s1" and session=g, with a new
                // GUID on each call.
                String encodedRelativeUrl = cdnUrlTemplate
                        .replace("%SITE_ID%", siteId)
                        .replace("%MOBILE_ID%", mobileUid)
                        .replace("%GUID_ID%", sessionId);

                ClientRequest clientRequest = new GetRequest(encodedRelativeUrl, this.getResponseListener());


                this.enqueueRequest(clientRequest);
                return true;
            } catch (Exception e) {
                Logger2.error("AldabexAPIClient", "Failed to create and queue request: " + "generic/analytics", e);
                return false;
            }
        }

        public int getRetryCount() {
            return this.configFetcher.getRetryCount();
        }

        public boolean sendErrorEvent(@NonNull ClientEvent clientEvent) {
            String eventName = clientEvent.getEventType();
            JSONObject data = appendMandatoryData(clientEvent);
            // Error reports go to errorUrl rather than an endpoint from buildUrl.
            String url = errorUrl;
            Logger2.w("AldabexAPIClient", "Reporting error to server. ERROR DATA: \n" + clientEvent.getErrorData());
            return sendRequest(eventName, url, data);
        }
    }
