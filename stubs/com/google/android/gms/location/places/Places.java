// Stand-in for Google Play services Places (com.google.android.gms.location.places), which no reachable registry serves.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.StandInApiClient;

public final class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = StandInApiClient.api("Places.GEO_DATA_API");

    private Places() {
    }
}
