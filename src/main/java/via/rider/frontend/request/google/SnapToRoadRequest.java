/*
 * Keeps the inputs for snapping one location to the road and acts as the RequestFactory for that
 * lookup. It builds a SnapToRoadDirectRequest or a SnapToRoadProxyRequest from the same point,
 * interpolate flag and key. It labels analytics with the SNAP_TO_ROADS api type and derives a
 * status string from the response's error part.
 */
package via.rider.frontend.request.google;

import com.google.android.gms.maps.model.LatLng;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.google.Status;
import via.rider.frontend.response.GoogleSnapToRoadResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request for snapping a location to the road, sent either directly to google or through the via api
 */
public class SnapToRoadRequest extends RequestFactory<SnapToRoadDirectRequest, SnapToRoadProxyRequest, GoogleSnapToRoadResponse> {
    /**
     * These fields are set only in the constructor, and each request built by this factory gets
     * the same values.
     */
    private LatLng path;
    private boolean interpolate;
    private String key;

    public SnapToRoadRequest(LatLng path, boolean interpolate, String key) {
        this.path = path;
        this.interpolate = interpolate;
        this.key = key;
    }

    @Override
    protected LocationApiResponseAnalyticsLog.ApiType getWebServiceTypeForAnalytics() {
        return LocationApiResponseAnalyticsLog.ApiType.SNAP_TO_ROADS;
    }

    @Override
    protected SnapToRoadDirectRequest getDirectRequest(ResponseListener<GoogleSnapToRoadResponse> listener, ErrorListener errorListener) {
        return new SnapToRoadDirectRequest(path, interpolate, key, listener, errorListener);
    }

    @Override
    protected String getGoogleStatus(GoogleSnapToRoadResponse response) {
        // A missing error part counts as success. With no error the result is the text of
        // Status.OK; with an error it is the status string that error carries, whatever value it
        // holds.
        return response.getError() != null ? response.getError().getStatus() : Status.OK.toString();
    }

    @Override
    protected SnapToRoadProxyRequest getProxyRequest(WhoAmI whoAmI, Long riderId, ClientInfo clientInfo, ResponseListener<GoogleSnapToRoadResponse> listener, ErrorListener errorListener) {
        // Unlike the direct request, the proxy request also needs the rider identity and client
        // info, which come in ahead of the snap inputs.
        return new SnapToRoadProxyRequest(whoAmI, riderId, clientInfo, path, interpolate, key, listener, errorListener);
    }
}
