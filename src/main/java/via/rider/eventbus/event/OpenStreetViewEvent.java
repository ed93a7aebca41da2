/*
 * Makes a street-view payload Parcelable so it can be sent through an Android Parcel.
 * writeToParcel writes nine fields in a fixed order, and the protected constructor, reached
 * through CREATOR, reads them back in that same order. The two orders must stay in step, or every
 * later field is read from the wrong bytes. Only label, location, url, distance and duration have
 * getters; subtitle, tag, supplier and count have none but still round-trip through the parcel.
 */
package via.rider.eventbus.event;

import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideSupplier;

public class OpenStreetViewEvent implements Parcelable {
    private String label;
    private String subtitle;
    private LatLng location;
    private String url;
    private String tag;
    private RideSupplier supplier;
    private int count;
    private Double distance;
    private Long duration;

    protected OpenStreetViewEvent(Parcel in) {
        label = in.readString();
        subtitle = in.readString();
        location = (LatLng) in.readValue(LatLng.class.getClassLoader());
        url = in.readString();
        tag = in.readString();
        supplier = (RideSupplier) in.readValue(RideSupplier.class.getClassLoader());
        count = in.readInt();
        // Each nullable boxed number is preceded by a presence byte: 0 means null and no value
        // follows, and any other byte means the value follows.
        if (in.readByte() == 0) {
            distance = null;
        } else {
            distance = in.readDouble();
        }
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = in.readLong();
        }
    }

    public Double getDistance() {
        return distance;
    }

    public String getLabel() {
        return label;
    }


    public String getUrl() {
        return url;
    }

    public LatLng getLocation() {
        return location;
    }


    public Long getDuration() {
        return duration;
    }

    /**
     * Android uses this Creator to rebuild single instances and arrays from a Parcel; it is the
     * only construction path shown.
     */
    public static final Creator<OpenStreetViewEvent> CREATOR = new Creator<OpenStreetViewEvent>() {
        @Override
        public OpenStreetViewEvent createFromParcel(Parcel in) {
            return new OpenStreetViewEvent(in);
        }

        @Override
        public OpenStreetViewEvent[] newArray(int size) {
            return new OpenStreetViewEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(subtitle);
        dest.writeValue(location);
        dest.writeString(url);
        dest.writeString(tag);
        dest.writeValue(supplier);
        dest.writeInt(count);
        // Null is written as a single byte 0; otherwise byte 1 is written and then the value, so a
        // distance of 2.5 becomes 1 followed by 2.5, which matches the reader.
        if (distance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(distance);
        }
        if (duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(duration);
        }
    }
}
