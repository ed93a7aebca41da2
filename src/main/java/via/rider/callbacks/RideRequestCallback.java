package via.rider.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.entity.ride.RateLabel;

/**
 * callback for when the ride request is called
 */
public interface RideRequestCallback {
    /**
     * Called when request for ride was accepted,
     * passing the data provided by the user
     * @param pickupName user input for pickup location
     */
    void onRequestSubmitted(@Nullable Integer numberOfRiders, @Nullable String pickupName,
                            @Nullable List<RateLabel> rateLabels, @Nullable Integer numberOfLuggage,
                            @Nullable Integer feeOffering, @Nullable String notes,
                            @Nullable String currency, @NonNull String shareStatus,
                            @Nullable Boolean includesBcdi);

    /**
     * Called when user cancels the request
     */
    void onCancel();
}
