/*
 * Builds a prescheduled recurring series request through its parent constructor, then calls
 * setSupportedFeatures with a fixed list of eight feature names. As a result, every object of this
 * type is given the same names, whatever the caller passes.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;

public class PrescheduledRecurringSeriesRequest2 extends PrescheduledRecurringSeriesRequest {

    /**
     * The parameters carry no JsonProperty names. All nine values are passed straight to the
     * parent in the same order.
     */
    @JsonCreator
    public PrescheduledRecurringSeriesRequest2(WhoAmI whosAsking,
                                               Long cityId,
                                               PrescheduledRecurringSeriesRideDetails details,
                                               PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails,
                                               Long deviceWidth,
                                               Long deviceHeight,
                                               ClientInfo clientDetails,
                                               String residence,
                                               String office) {
        super(whosAsking, cityId, details, prescheduledRecurringSeriesDetails,
                deviceWidth, deviceHeight, clientDetails, residence, office);

        // Runs after the super call, so these names are applied last. Arrays.asList returns a
        // fixed-size list, so adding or removing entries through it later throws
        // UnsupportedOperationException.
        setSupportedFeatures(Arrays.asList("MULTIPLE_PROPOSALS",
                                           "UNAVAILABLE_PROVIDERS",
                                           "PUBLIC_TRANSPORT",
                                           "PUBLIC_TRANSPORT_BUY_TICKET",
                                           "PREBOOKING_RIDE_SUPPLIER",
                                           "PREBOOKING_INTER_MODAL",
                                           "GENERIC_PROPOSALS",
                                           "INTERMODAL_SECOND_LEG"));

    }
}
