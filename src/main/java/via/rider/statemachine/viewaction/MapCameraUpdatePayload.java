/*
 * A serializable value object describing one map camera move. It holds the required CameraUpdate
 * plus an optional location, an optional duration, and optional event builders named for when the
 * move finishes or is cancelled. Four constructors cover the field combinations; any field not
 * passed stays null. With no setters, the fields change only at construction. equals and hashCode
 * both cover all five fields, so equal payloads hash alike.
 */
package via.rider.statemachine.viewaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;

import java.io.Serializable;
import java.util.Objects;

import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;

public class MapCameraUpdatePayload implements Serializable {

    /**
     * This must be non-null, because equals calls its equals method directly rather than going
     * through Objects.equals.
     */
    @NonNull
    private CameraUpdate mCameraUpdate;
    @Nullable
    private LatLng mLatLng;
    /**
     * Null means no duration was given. This class sets no unit; the reader of getDuration
     * interprets the value.
     */
    @Nullable
    private Integer mDuration;
    /**
     * The two event builders are only stored and returned here. This class never builds or posts
     * them.
     */
    @Nullable
    private Event.Builder mOnFinishEvent;
    @Nullable
    private Event.Builder mOnCancelEvent;

    public MapCameraUpdatePayload(@NonNull CameraUpdate mCameraUpdate) {
        this.mCameraUpdate = mCameraUpdate;
    }

    public MapCameraUpdatePayload(@NonNull CameraUpdate mCameraUpdate, @Nullable Integer mDuration) {
        this.mCameraUpdate = mCameraUpdate;
        this.mDuration = mDuration;
    }

    /**
     * This constructor leaves the duration null; the five-argument one below adds it.
     */
    public MapCameraUpdatePayload(@NonNull CameraUpdate mCameraUpdate, @Nullable LatLng mLatLng, @Nullable Event.Builder mOnFinishEvent, @Nullable Event.Builder mOnCancelEvent) {
        this.mCameraUpdate = mCameraUpdate;
        this.mLatLng = mLatLng;
        this.mOnFinishEvent = mOnFinishEvent;
        this.mOnCancelEvent = mOnCancelEvent;
    }

    public MapCameraUpdatePayload(@NonNull CameraUpdate mCameraUpdate, @Nullable LatLng mLatLng, @Nullable Event.Builder mOnFinishEvent, @Nullable Event.Builder mOnCancelEvent, @Nullable Integer mDuration) {
        this.mCameraUpdate = mCameraUpdate;
        this.mLatLng = mLatLng;
        this.mOnFinishEvent = mOnFinishEvent;
        this.mOnCancelEvent = mOnCancelEvent;
        this.mDuration = mDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance never equals an instance of a subclass, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        MapCameraUpdatePayload that = (MapCameraUpdatePayload) o;
        return mCameraUpdate.equals(that.mCameraUpdate) &&
                Objects.equals(mLatLng, that.mLatLng) &&
                Objects.equals(mDuration, that.mDuration) &&
                Objects.equals(mOnFinishEvent, that.mOnFinishEvent) &&
                Objects.equals(mOnCancelEvent, that.mOnCancelEvent);
    }

    @NonNull
    public CameraUpdate getCameraUpdate() {
        return mCameraUpdate;
    }

    @Nullable
    public Integer getDuration() {
        return mDuration;
    }

    @Nullable
    public LatLng getLatLng() {
        return mLatLng;
    }

    @Nullable
    public Event.Builder getOnCancelEvent() {
        return mOnCancelEvent;
    }

    @Nullable
    public Event.Builder getOnFinishEvent() {
        return mOnFinishEvent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCameraUpdate, mLatLng, mDuration, mOnFinishEvent, mOnCancelEvent);
    }
}
