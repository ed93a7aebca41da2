/*
 * Turns a proposal deeplink URI into a parcelable bundle of trip details: pickup and dropoff names
 * and coordinates, referrer, passenger count, quoted price and ETA, and prebooking time and type.
 * parseUri reads each query parameter through a small family of lenient readers, so a missing or
 * malformed parameter yields a default and never an exception. Callers may later override
 * coordinates and mark either end as geocoded through the setters. writeToParcel and the Parcel
 * constructor must list the fields in the same order, or a parceled instance will come back with
 * its values shifted.
 */
package via.rider.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;

/**
 * This class is responsible for analysing the URI and extracting the deeplink from it
 */

public class ProposalDeeplink extends CommonDeeplink {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalDeeplink.class);

    public static final Parcelable.Creator<ProposalDeeplink> CREATOR = new Parcelable.Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            return new ProposalDeeplink(in);
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };

    public ProposalDeeplink(@NonNull Uri uri) {
        super(uri);
    }

    /**
     * Returns NaN when the parameter is absent or not a number: getQueryParameter gives null,
     * parseDouble(null) throws, and the catch swallows it, so "abc" or a missing key both give
     * NaN.
     */
    private double readQueryDouble(@NonNull Uri uri , @NonNull String query) {
        double res = Double.NaN;
        try { res = Double.parseDouble(uri.getQueryParameter(query));} catch (Exception ignored){}
        return res;
    }

    /**
     * The default is returned unless the whole value parses as an int, so "2.5", "" or a missing
     * key all keep the default.
     */
    private int readQueryInt(@NonNull Uri uri , @NonNull String query , int defaultValue) {
        try { defaultValue = Integer.parseInt(uri.getQueryParameter(query));} catch (Exception ignored){}
        return defaultValue;
    }

    private LatLng readQueryLatLng(@NonNull Uri uri , @NonNull String latQuery , @NonNull String lngQuery) {
        Double lat = readQueryDouble(uri, latQuery), lng = readQueryDouble(uri, lngQuery);
        // The values are boxed because Double.equals treats NaN as equal to NaN, whereas a
        // primitive comparison with == NaN is always false; if either coordinate is missing or
        // unparseable, the point is null instead of half-filled.
        return lat.equals(Double.NaN) || lng.equals(Double.NaN) ? null : new LatLng(lat, lng);
    }

    /**
     * The null check skips parsing when the key is absent; both a missing and an unparseable value
     * yield 0.
     */
    private long readQueryLong(@NonNull Uri uri, @NonNull String query) {
        String q = uri.getQueryParameter(query);
        if (q != null) {
            try {
                return Long.parseLong(q);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * An empty parameter such as "prebooking_request_type=" is treated like a missing one and
     * yields the default.
     */
    private String readQueryString(@NonNull Uri uri , @NonNull String query , String defaultValue) {
        String res = uri.getQueryParameter(query);
        return TextUtils.isEmpty(res) ? defaultValue : res;
    }


    /**
     * Fills every field from the query string; with no query at all, the result is null addresses
     * and locations, 1 passenger, 0 price, ETA and prebooking time, type "departure", and
     * mIsCurrentLocation true.
     */
    @Override
    protected void parseUri(@NonNull Uri uri) {
        if (uri != null) {
            LOGGER.debug("Create deeplink: " + uri.getQuery());
            mPickupAddress = uri.getQueryParameter("origin");
            mDropoffAddress = uri.getQueryParameter("destination");
            mPickupLoc = readQueryLatLng(uri, "origin_lat", "origin_lng");
            // True only when the URI names no origin and gives no usable origin coordinates, so
            // the pickup falls back to the rider's current location.
            mIsCurrentLocation = TextUtils.isEmpty(mPickupAddress) && mPickupLoc == null;
            mDropffLatLng = readQueryLatLng(uri, "destination_lat", "destination_lng");
            mVendor = uri.getQueryParameter("referrer");
            // Absent or malformed counts mean a single passenger; price and ETA default to 0.
            mPassengers = readQueryInt(uri, "passengers_count", 1);
            mPriceCents = readQueryInt(uri, "quote_price_in_cents", 0);
            // The ETA is parsed as a whole number and widened into the double field, so "7"
            // becomes 7.0 and "7.5" falls back to 0.
            mEtaMinutes = readQueryInt(uri, "quote_eta_in_minutes", 0);
            mPrebookingRequestedTime = readQueryLong(uri, "prebooking_requested_time");
            mPrebookingRequestType = readQueryString(uri,  "prebooking_request_type", "departure");
        }
    }

    public LatLng getDestinationLatLng() {
        return mDropffLatLng;
    }

    public String getDestinationAddress() {
        return this.mDropoffAddress;
    }

    public double getEtaMinutes() {
        return this.mEtaMinutes;
    }

    public int getPassengersCount() {
        return mPassengers;
    }

    public String getPickupAddress() {
        return this.mPickupAddress;
    }

    public LatLng getPickupLatLng() {
        return mPickupLoc;
    }

    public long getPrebookingRequestedTime() {
        return mPrebookingRequestedTime;
    }

    public String getPrebookingRequestType() {
        return mPrebookingRequestType;
    }


    public int getPriceCents() {
        return this.mPriceCents;
    }

    public String getReferrer() {
        return this.mVendor;
    }

    public boolean isCurrentLocation() {
        return mIsCurrentLocation;
    }

    public boolean isDropoffGeocoded() {
        return isDropoffGeocoded;
    }

    public boolean isPickupGeocoded() {
        return isPickupGeocoded;
    }


    /**
     * Right after parseUri the pickup clause always holds, because mIsCurrentLocation covers the
     * case where both address and coordinates are missing, so completeness depends on the
     * destination having a name or coordinates; a later setPickupLatLng(null) can make the pickup
     * clause fail.
     */
    public boolean isComplete() {
        return (! TextUtils.isEmpty(mPickupAddress) || mPickupLoc != null || mIsCurrentLocation)
                && (!TextUtils.isEmpty(mDropoffAddress) || mDropffLatLng != null);
    }

    @Override
    public String toString() {
        return "ProposalDeeplink{" +
                "mPickupAddress='" + mPickupAddress + '\'' +
                ", mPickupLoc=" + mPickupLoc +
                ", mDropoffAddress='" + mDropoffAddress + '\'' +
                ", mDropffLatLng=" + mDropffLatLng +
                ", mVendor='" + mVendor + '\'' +
                ", mPassengers=" + mPassengers +
                ", mIsCurrentLocation=" + mIsCurrentLocation +
                ", mEtaMinutes=" + mEtaMinutes +
                ", mPriceCents=" + mPriceCents +
                ", isPickupGeocoded=" + isPickupGeocoded +
                ", isDropoffGeocoded=" + isDropoffGeocoded +
                '}';
    }

    private String mPickupAddress;
    private LatLng mPickupLoc;
    private String mDropoffAddress;
    private LatLng mDropffLatLng;
    private String mVendor;
    private int mPassengers;
    private boolean mIsCurrentLocation;
    private double mEtaMinutes;
    private int mPriceCents;
    /**
     * Never read from the URI; they change only through setPickupGeocoded and setDropoffGeocoded.
     */
    private boolean isPickupGeocoded = false;
    private boolean isDropoffGeocoded = false;
    private String mPrebookingRequestType;
    private long mPrebookingRequestedTime;

    public void setDestinationLatLng(LatLng destinationLocation) {
        mDropffLatLng = destinationLocation;
    }

    public void setDropoffGeocoded(boolean mDropoffGeocoded) {
        isDropoffGeocoded = mDropoffGeocoded;
    }

    public void setPickupGeocoded(boolean mPickupGeocoded) {
        isPickupGeocoded = mPickupGeocoded;
    }

    /**
     * The write order here must stay identical to the read order in the Parcel constructor;
     * booleans go out as one byte each, and writeValue tags each location so a null one survives
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPickupAddress);
        dest.writeValue(this.mPickupLoc);
        dest.writeString(this.mDropoffAddress);
        dest.writeValue(this.mDropffLatLng);
        dest.writeString(this.mVendor);
        dest.writeInt(this.mPassengers);
        dest.writeByte(this.mIsCurrentLocation ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.mEtaMinutes);
        dest.writeInt(this.mPriceCents);
        dest.writeByte(this.isPickupGeocoded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDropoffGeocoded ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mPrebookingRequestedTime);
        dest.writeString(this.mPrebookingRequestType);
    }

    public void setPickupLatLng(LatLng pickupLatLng) {
        mPickupLoc = pickupLatLng;
    }

    /**
     * Leaves every field at its Java default (null strings and locations, 0 passengers), unlike
     * parseUri, which applies URI defaults.
     */
    public ProposalDeeplink() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; LatLng's class loader lets
     * readValue rebuild the tagged location objects.
     */
    protected ProposalDeeplink(Parcel in) {
        this.mPickupAddress = in.readString();
        this.mPickupLoc = (LatLng) in.readValue(LatLng.class.getClassLoader());
        this.mDropoffAddress = in.readString();
        this.mDropffLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        this.mVendor = in.readString();
        this.mPassengers = in.readInt();
        this.mIsCurrentLocation = in.readByte() != 0;
        this.mEtaMinutes = in.readDouble();
        this.mPriceCents = in.readInt();
        this.isPickupGeocoded = in.readByte() != 0;
        this.isDropoffGeocoded = in.readByte() != 0;
        this.mPrebookingRequestedTime = in.readLong();
        this.mPrebookingRequestType = in.readString();
    }
}
