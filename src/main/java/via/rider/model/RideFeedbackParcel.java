package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.ride.RideSupplier;

/**
 * model class for handle ride-feedback data
 *
 * This class is also parcelable so it can be passed inside a Bundle
 */
public class RideFeedbackParcel implements Serializable, Parcelable {

	/**
	 * ride's id
	 */
	private Long rideId;
	/**
	 * driver's id
	 */
	private Long driverId;
	/**
	 * van's id
	 */
	private Long vanId;
	/**
	 * driver's name
	 */
	private String driverName;
	/**
	 * Whether the feedback was sent
	 */
	private Boolean mFeedbackSent = false;

	/**
	 * The ride supplier
	 */
	private RideSupplier mRideSupplier;

	/**
	 * Getter for getting {@code driverId}
	 *
	 * @return {@code Long} {@code driverId}
	 */
	@JsonProperty("driver_id")
	public Long getDriverId() {
		return driverId;
	}

	/**
	 * Getter for getting {@code driverName}
	 *
	 * @return {@code String} {@code driverName}
	 */
	@JsonProperty("driver_name")
	public String getDriverName() {
		return driverName;
	}

	/**
	 * Getter for getting {@code mFeedbackSent}<br>
	 * {@code true} indicates that the feedback was sent<br>
	 *
	 * @return {@code Boolean} getter for {@code mFeedbackSent} boolean
	 */
	public Boolean getFeedbackSent() {
		return mFeedbackSent;
	}

	/**
	 * Getter for getting {@code rideId}
	 *
	 * @return {@code Long} {@code rideId}
	 */
	@JsonProperty("ride_id")
	public Long getRideId() {
		return rideId;
	}

	/**
	 * Getter for getting {@code mRideSupplier}
	 *
	 * @return {@code RideSupplier}
	 */
	@JsonProperty("ride_supplier")
	public RideSupplier getRideSupplier() {
		return mRideSupplier;
	}

	/**
	 * Getter for getting {@code vanId}
	 *
	 * @return {@code Long} {@code vanId}
	 */
	@JsonProperty("van_id")
	public Long getVanId() {
		return vanId;
	}

	/**
	 * Setter for updating {@code mFeedbackSent} boolean
	 *
	 * @param feedbackSent {@code Boolean} new value for {@code mFeedbackSent}
	 */
	public void setFeedbackSent(Boolean feedbackSent) {
		// Not written to the Parcel, so a parceled copy always comes back with the default false.
		this.mFeedbackSent = feedbackSent;
	}

	/**
	 * RideFeedbackParcel constructor
	 */
	@JsonCreator
	public RideFeedbackParcel(@JsonProperty("ride_id") Long rideId,
	                          @JsonProperty("driver_id") Long driverId,
	                          @JsonProperty("van_id") Long vanId,
	                          @JsonProperty("driver_name") String driverName,
	                          @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
		this.rideId = rideId;
		this.driverId = driverId;
		this.vanId = vanId;
		this.driverName = driverName;
		this.mRideSupplier = rideSupplier;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps each id boxed, so a null ride, driver or van id is
		// parceled as null.
		dest.writeValue(this.rideId);
		dest.writeValue(this.driverId);
		dest.writeValue(this.vanId);
		dest.writeString(this.driverName);
		// The supplier is sent as its ordinal, so reordering RideSupplier constants breaks parcels
		// between writer and reader; a null supplier is written as -1.
		dest.writeInt(this.mRideSupplier == null ? -1 : this.mRideSupplier.ordinal());
	}

	/**
	 * Read order must mirror writeToParcel; the annotation keeps Jackson from using this
	 * constructor.
	 */
	@JsonIgnore
	private RideFeedbackParcel(Parcel in) {
		this.rideId = (Long) in.readValue(Long.class.getClassLoader());
		this.driverId = (Long) in.readValue(Long.class.getClassLoader());
		this.vanId = (Long) in.readValue(Long.class.getClassLoader());
		this.driverName = in.readString();
		// An ordinal outside the current enum range throws ArrayIndexOutOfBoundsException.
		int supplier = in.readInt();
		this.mRideSupplier = supplier == -1 ? null : RideSupplier.values()[supplier];
	}

	public static final Parcelable.Creator<RideFeedbackParcel> CREATOR = new Parcelable.Creator<RideFeedbackParcel>() {
		@Override
		public RideFeedbackParcel createFromParcel(Parcel source) {
			return new RideFeedbackParcel(source);
		}

		@Override
		public RideFeedbackParcel[] newArray(int size) {
			return new RideFeedbackParcel[size];
		}
	};
}
