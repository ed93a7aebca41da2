/*
 * Books a recurring prescheduled ride series from an accepted proposal. The constructor folds
 * every booking input into a single PrescheduledRideProposalBody. getCall later hands that body to
 * the bookRecurringPreScheduledRide endpoint, so what is sent is fixed once the request is built.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.AccountContext;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.request.api.PrescheduledRideProposalBody;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class BookRecurringPreScheduledRideRequest extends RiderBaseRequest<PrescheduledRecurringRideResponse, PrescheduledRideProposalBody> {


    public BookRecurringPreScheduledRideRequest(WhoAmI whoAmI, Long riderId, String timeZone, Long acceptedProposalId, PrescheduledRecurringSeriesRideDetails prescheduledRecurringRideDetails,
                                                PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails, @Nullable Long pickupPOIId, @Nullable Long dropoffPOIId,
                                                ClientInfo clientInfo, String pickupNotes, String dropoffNotes, AccountContext accountContext, ResponseListener<
            PrescheduledRecurringRideResponse> responseListener, ErrorListener errorListener) {
        // Arguments are forwarded by position in the body constructor's order. riderId,
        // acceptedProposalId and the two POI ids are all Long, and pickupNotes and dropoffNotes
        // are both String, so swapping any such pair compiles but sends the wrong values. The POI
        // ids are marked nullable and pass through unchanged, so a null id reaches the body as
        // null.
        super(new PrescheduledRideProposalBody(
                whoAmI,
                riderId,
                timeZone,
                acceptedProposalId,
                prescheduledRecurringRideDetails,
                prescheduledRecurringSeriesDetails,
                pickupPOIId,
                dropoffPOIId,
                clientInfo,
                pickupNotes,
                dropoffNotes,
                accountContext),
                responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PrescheduledRecurringRideResponse> getCall() {
        // Returns a Retrofit Call over the stored body without sending it.
        return getViaApi().bookRecurringPreScheduledRide(getRequestBody());
    }
}
