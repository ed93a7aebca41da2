/*
 * Delivers a changed ProposalRoute for a ride; the value may be null.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import via.rider.model.ProposalRoute;

public interface RideLocationCallback {

    void onRideLocationChanged(@Nullable ProposalRoute proposalRouteCalculation);

}
