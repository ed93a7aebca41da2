/*
 * Records where a request came from, as a class simple name and a method name, plus a connectivity
 * snapshot taken once in the constructor. getAnalyticsParams flattens these into two string
 * entries for failure reports.
 */
package via.rider.infra.model;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.ViaInfra;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * Where in the code a request was sent from, and whether the device was connected then; reported
 * with the request's failures.
 */
public class RequestFailureInvestigation {

    private final String mOriginClass;
    private final String mOriginMethod;
    private final boolean mHasConnectivity;

    public RequestFailureInvestigation(Class<?> originClass, String originMethod) {
        mOriginClass = originClass != null ? originClass.getSimpleName() : null;
        mOriginMethod = originMethod;
        // Sampled only here, so reports show the state when the object was built, not when the
        // failure came; a null app context reads as not connected.
        mHasConnectivity = ConnectivityUtils.isConnected(ViaInfra.getContext());
    }

    public String getOriginClass() {
        return mOriginClass;
    }

    public String getOriginMethod() {
        return mOriginMethod;
    }

    public boolean hasConnectivity() {
        return mHasConnectivity;
    }

    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = new HashMap<>();
        params.put("has_connectivity", String.valueOf(mHasConnectivity));
        // A null class or method turns into the text "null", e.g. a null class with method "load"
        // gives "null.load".
        params.put("place_in_code", mOriginClass + "." + mOriginMethod);
        return params;
    }
}
