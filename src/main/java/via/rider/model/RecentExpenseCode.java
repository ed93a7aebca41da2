package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The expense code and note last used for a trip between two locations, offered again for the
 * same trip.
 */
public class RecentExpenseCode {
    private final LatLng originLocation;
    private final LatLng destinationLocation;
    private final String expenseCode;
    private final String memo;

    /**
     * Order matters: swapping origin and destination gives the return trip, a different pair.
     */
    public RecentExpenseCode(LatLng originLocation, LatLng destinationLocation, String expenseCode,
                             String memo) {
        this.originLocation = originLocation;
        this.destinationLocation = destinationLocation;
        this.expenseCode = expenseCode;
        this.memo = memo;
    }

    public LatLng getOriginLocation() {
        return originLocation;
    }

    public LatLng getDestinationLocation() {
        return destinationLocation;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public String getMemo() {
        return memo;
    }
}
