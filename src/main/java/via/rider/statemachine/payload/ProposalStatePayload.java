/*
 * Carries the state passed between proposal states of the state machine: the fetched and selected
 * proposal, the accept and price-breakdown responses, an API error, payment nonce and expense-code
 * data, and map, timer and booking flags. Locations, addresses, markers, map paddings, passenger
 * count, alert dialog and payment view are not stored here; they are forwarded to a shared
 * CorePayload, so those calls need a non-null core. The copy constructor builds a payload that
 * shares the core and every field reference with its source. dispose clears the transient dialog
 * and payment-view data and resets two flags, and most setters return this so calls can be
 * chained.
 */
package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import app.viewmodel.dialog.AlertDialogPayload;
import app.viewmodel.state.StatePayload;

import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.PaymentViewPayloadProvider;
import via.rider.model.AddressEntity;
import via.rider.model.BookingFlowStepsLoaderMode;
import via.rider.model.MarkerType;
import via.rider.model.ProposalDeeplinkWrapper;
import via.rider.model.ProposalZoomType;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.interfaces.IPayloadWithDisposableProperties;

public class ProposalStatePayload implements Cloneable, StatePayload, PaymentViewPayloadProvider, CorePayloadProvider, IPayloadWithDisposableProperties {
    /**
     * Shared core state that every delegating accessor reads and writes. It stays null after the
     * no-arg constructor until setCorePayload runs, and any delegating call made before then
     * throws NullPointerException.
     */
    private CorePayload mCorePayload;
    /**
     * Boxed so it can start as null; callers of isStartProposalTimer must check for null before
     * unboxing, and dispose sets it to false, not back to null.
     */
    private Boolean mIsStartProposalTimer = null;
    private boolean mIsStartZoomChangeTimer;
    private RideProposalContainer mSelectedProposalContainer;
    private ProposalResponse mProposalResponse;
    private Exception mApiError;
    private AcceptProposalResponse mAcceptProposalResponse;
    private PriceBreakdownResponse mPriceBreakdownResponse;
    private boolean mPendingMapMove;
    private ProposalDeeplinkWrapper mProposalDeeplink;
    private boolean mIsRebook = false;
    private PaymentMethodNonce2 mNonceDetails;
    private ExpenseCodeEntryPayload mExpenseCodeEntryPayload;
    /**
     * Starts at ORIGIN_DESTINATION, so a payload built by either the no-arg or core constructor
     * has a zoom type without any setter call.
     */
    private ProposalZoomType mProposalZoomType = ProposalZoomType.ORIGIN_DESTINATION;
    private Long mStationArrivalTimestamp = null;
    /**
     * Starts at NONE rather than null, so readers can switch on it without a null check unless a
     * caller sets null.
     */
    private BookingFlowStepsLoaderMode mBookingFlowStepsLoaderMode = BookingFlowStepsLoaderMode.NONE;
    private boolean mProposalExpired;
    private boolean mPendingForAssignment = false;

    @JsonIgnore
    @Override
    public AlertDialogPayload getAlertDialogPayload() {
        return mCorePayload.getAlertDialogPayload();
    }

    @Override
    @JsonIgnore
    public PaymentViewPayload getPaymentViewPayload() {
        return getCorePayload().getPaymentViewPayload();
    }

    /**
     * Leaves the core null; call setCorePayload before any delegating accessor.
     */
    public ProposalStatePayload() {
    }

    public ProposalStatePayload(CorePayload corePayload) {
        mCorePayload = corePayload;
    }

    /**
     * Copies each of the eighteen fields by reference, so the copy and its source share one
     * CorePayload. For example, copy.setPassengersCount(3) also makes source.getPassengersCount()
     * return 3, while copy.setIsRebook(true) changes only the copy.
     */
    public ProposalStatePayload(ProposalStatePayload payloadToClone) {
        mCorePayload = payloadToClone.getCorePayload();
        mIsStartProposalTimer = payloadToClone.mIsStartProposalTimer;
        mIsStartZoomChangeTimer = payloadToClone.mIsStartZoomChangeTimer;
        mSelectedProposalContainer = payloadToClone.mSelectedProposalContainer;
        mProposalResponse = payloadToClone.mProposalResponse;
        mApiError = payloadToClone.mApiError;
        mAcceptProposalResponse = payloadToClone.mAcceptProposalResponse;
        mPriceBreakdownResponse = payloadToClone.mPriceBreakdownResponse;
        mPendingMapMove = payloadToClone.mPendingMapMove;
        mProposalDeeplink = payloadToClone.mProposalDeeplink;
        mIsRebook = payloadToClone.mIsRebook;
        mNonceDetails = payloadToClone.mNonceDetails;
        mExpenseCodeEntryPayload = payloadToClone.mExpenseCodeEntryPayload;
        mProposalZoomType = payloadToClone.mProposalZoomType;
        mStationArrivalTimestamp = payloadToClone.mStationArrivalTimestamp;
        mBookingFlowStepsLoaderMode = payloadToClone.mBookingFlowStepsLoaderMode;
        mProposalExpired = payloadToClone.mProposalExpired;
        mPendingForAssignment = payloadToClone.mPendingForAssignment;
    }

    @Override
    public CorePayload getCorePayload() {
        return mCorePayload;
    }

    /**
     * Swapping in a new core detaches this payload from one it shared after copying; the previous
     * core object is not modified.
     */
    public ProposalStatePayload setCorePayload(CorePayload corePayload) {
        this.mCorePayload = corePayload;
        return this;
    }

    /**
     * Forwards to the core and returns this payload, not the core, so the chain continues on
     * ProposalStatePayload.
     */
    @JsonIgnore
    public ProposalStatePayload setOriginLatLng(LatLng originLatLng) {
        mCorePayload.setOriginLatLng(originLatLng);
        return this;
    }

    @JsonIgnore
    public LatLng getOriginLatLng() {
        return mCorePayload.getOriginLatLng();
    }

    @JsonIgnore
    public ProposalStatePayload setDestinationLatLng(LatLng destinationLatLng) {
        mCorePayload.setDestinationLatLng(destinationLatLng);
        return this;
    }

    @JsonIgnore
    public LatLng getDestinationLatLng() {
        return mCorePayload.getDestinationLatLng();
    }

    @JsonIgnore
    public ProposalStatePayload setOriginAddress(AddressEntity originAddress) {
        mCorePayload.setOriginAddress(originAddress);
        return this;
    }

    @JsonIgnore
    public AddressEntity getOriginAddress() {
        return mCorePayload.getOriginAddress();
    }

    @JsonIgnore
    public ProposalStatePayload setDestinationAddress(AddressEntity destinationAddress) {
        mCorePayload.setDestinationAddress(destinationAddress);
        return this;
    }

    @JsonIgnore
    public AddressEntity getDestinationAddress() {
        return mCorePayload.getDestinationAddress();
    }

    @JsonIgnore
    public LatLng getCurrentMapLocation() {
        return mCorePayload.getCurrentMapLocation();
    }

    @JsonIgnore
    public ProposalStatePayload setCurrentMapLocation(LatLng currentMapLocation) {
        mCorePayload.setCurrentMapLocation(currentMapLocation);
        return this;
    }

    @JsonIgnore
    public Map<MarkerType, com.google.android.gms.maps.model.LatLng> getMarkers() {
        return mCorePayload.getMarkers();
    }

    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getMarker(MarkerType markerType) {
        return mCorePayload.getMarker(markerType);
    }

    @JsonIgnore
    public ProposalStatePayload setMarker(MarkerType markerType, com.google.android.gms.maps.model.LatLng latLng) {
        mCorePayload.setMarker(markerType, latLng);
        return this;
    }

    public ProposalStatePayload removeMarker(MarkerType markerType) {
        mCorePayload.removeMarker(markerType);
        return this;
    }

    public ProposalStatePayload clearMarkers() {
        mCorePayload.clearMarkers();
        return this;
    }

    @JsonIgnore
    public int getMapPadding(DimensionType dimensionType) {
        return mCorePayload.getMapPadding(dimensionType);
    }

    @JsonIgnore
    public ProposalStatePayload setMapPadding(DimensionType dimensionType, Integer mapPadding) {
        mCorePayload.setMapPadding(dimensionType, mapPadding);
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setMapPaddings(Map<DimensionType, Integer> mapPaddings) {
        mCorePayload.setMapPaddings(mapPaddings);
        return this;
    }

    @JsonIgnore
    public int getPassengersCount() {
        return mCorePayload.getPassengersCount();
    }

    @JsonIgnore
    public ProposalStatePayload setPassengersCount(int passengersCount) {
        mCorePayload.setPassengersCount(passengersCount);
        return this;
    }

    /**
     * No null check here, unlike dispose, so this throws when the core is null.
     */
    @JsonIgnore
    @Override
    public void setAlertDialogPayload(AlertDialogPayload alertDialogPayload) {
        mCorePayload.setAlertDialogPayload(alertDialogPayload);
    }

    @Override
    public void dispose() {
        // Guarded because a payload made with the no-arg constructor may have no core; the flag
        // resets below still run either way.
        if (getCorePayload() != null) {
            getCorePayload().setAlertDialogPayload(null);
            getCorePayload().setPaymentViewPayload(null);
        }
        // Only these two flags are reset; responses, selection, error, deeplink, nonce and the
        // remaining flags survive dispose. For example, a payload with pending map move true and
        // timer flag null leaves with false and false.
        setPendingMapMove(false);
        setIsStartProposalTimer(false);
    }

    /**
     * Returns null until a value is set, including on copies of a payload that never set it.
     */
    public Boolean isStartProposalTimer() {
        return mIsStartProposalTimer;
    }

    /**
     * Accepts null, which restores the unset state that dispose does not restore.
     */
    public ProposalStatePayload setIsStartProposalTimer(Boolean mIsStartProposalTimer) {
        this.mIsStartProposalTimer = mIsStartProposalTimer;
        return this;
    }

    public boolean isStartZoomChangeTimer() {
        return mIsStartZoomChangeTimer;
    }

    public ProposalStatePayload setStartZoomChangeTimer(boolean isStartZoomChangeTimer) {
        this.mIsStartZoomChangeTimer = isStartZoomChangeTimer;
        return this;
    }

    public RideProposalContainer getSelectedProposalContainer() {
        return mSelectedProposalContainer;
    }

    /**
     * Null is allowed and clears the selection.
     */
    public ProposalStatePayload setSelectedProposalContainer(@Nullable RideProposalContainer selectedProposalContainer) {
        mSelectedProposalContainer = selectedProposalContainer;
        return this;
    }

    public ProposalResponse getProposalResponse() {
        return mProposalResponse;
    }

    public ProposalStatePayload setProposalResponse(ProposalResponse proposalResponse) {
        mProposalResponse = proposalResponse;
        return this;
    }

    public Exception getApiError() {
        return mApiError;
    }

    /**
     * Stored as-is; nothing here clears it when a later response arrives, so callers must reset it
     * with null themselves.
     */
    public ProposalStatePayload setApiError(Exception apiError) {
        mApiError = apiError;
        return this;
    }

    public AcceptProposalResponse getAcceptProposalResponse() {
        return mAcceptProposalResponse;
    }

    public ProposalStatePayload setAcceptProposalResponse(AcceptProposalResponse proposalResponse) {
        mAcceptProposalResponse = proposalResponse;
        return this;
    }

    public PriceBreakdownResponse getPriceBreakdownResponse() {
        return mPriceBreakdownResponse;
    }

    /**
     * Returns void, unlike most setters here, so it cannot sit in the middle of a chained call;
     * the same holds for the station timestamp, loader mode, expired and pending-for-assignment
     * setters below.
     */
    public void setPriceBreakdownResponse(PriceBreakdownResponse priceResponse) {
        mPriceBreakdownResponse = priceResponse;
    }

    public boolean isPendingMapMove() {
        return mPendingMapMove;
    }

    public ProposalStatePayload setPendingMapMove(boolean pendingMapMove) {
        this.mPendingMapMove = pendingMapMove;
        return this;
    }

    public ProposalDeeplinkWrapper getProposalDeeplink() {
        return mProposalDeeplink;
    }

    public ProposalStatePayload setProposalDeeplink(ProposalDeeplinkWrapper proposalDeeplink) {
        mProposalDeeplink = proposalDeeplink;
        return this;
    }

    public boolean isRebook() {
        return mIsRebook;
    }

    public ProposalStatePayload setIsRebook(boolean isRebook) {
        mIsRebook = isRebook;
        return this;
    }

    public PaymentMethodNonce2 getNonceDetails() {
        return mNonceDetails;
    }

    public ProposalStatePayload setNonceDetails(PaymentMethodNonce2 nonceDetails) {
        mNonceDetails = nonceDetails;
        return this;
    }

    public ProposalStatePayload setExpenseCodeEntryPayload(ExpenseCodeEntryPayload expenseCodeEntryPayload) {
        this.mExpenseCodeEntryPayload = expenseCodeEntryPayload;
        return this;
    }

    public ExpenseCodeEntryPayload getExpenseCodeEntryPayload() {
        return this.mExpenseCodeEntryPayload;
    }


    public ProposalZoomType getProposalZoomType() {
        return mProposalZoomType;
    }

    public ProposalStatePayload setProposalZoomType(ProposalZoomType proposalZoomType) {
        this.mProposalZoomType = proposalZoomType;
        return this;
    }

    /**
     * Null by default and on copies of a payload that never set it.
     */
    @Nullable
    public Long getStationArrivalTimestamp() {
        return mStationArrivalTimestamp;
    }

    public void setStationArrivalTimestamp(@Nullable Long stationArrivalTimestamp) {
        this.mStationArrivalTimestamp = stationArrivalTimestamp;
    }

    public BookingFlowStepsLoaderMode getBookingFlowStepsLoaderMode() {
        return mBookingFlowStepsLoaderMode;
    }

    public void setBookingFlowStepsLoaderMode(BookingFlowStepsLoaderMode bookingFlowStepsLoaderMode) {
        this.mBookingFlowStepsLoaderMode = bookingFlowStepsLoaderMode;
    }

    /**
     * False by default; only setProposalExpired or the copy constructor changes it.
     */
    public boolean isProposalExpired() {
        return mProposalExpired;
    }

    public void setProposalExpired(boolean proposalExpired) {
        this.mProposalExpired = proposalExpired;
    }

    /**
     * Starts false and is carried across copies; dispose does not reset it.
     */
    public boolean isPendingForAssignment() {
        return mPendingForAssignment;
    }

    public void setPendingForAssignment(boolean pendingForAssignment) {
        this.mPendingForAssignment = pendingForAssignment;
    }

    @Override
    public String toString() {
        // Lists every field except the station arrival timestamp, and includes the core through
        // its own toString, so a null core prints as "null" instead of throwing.
        return "ProposalStatePayload{" +
                "mCorePayload=" + mCorePayload +
                ", mIsStartProposalTimer=" + mIsStartProposalTimer +
                ", mIsStartZoomChangeTimer=" + mIsStartZoomChangeTimer +
                ", mSelectedProposalContainer=" + mSelectedProposalContainer +
                ", mProposalResponse=" + mProposalResponse +
                ", mApiError=" + mApiError +
                ", mAcceptProposalResponse=" + mAcceptProposalResponse +
                ", mPriceBreakdownResponse=" + mPriceBreakdownResponse +
                ", mPendingMapMove=" + mPendingMapMove +
                ", mProposalDeeplink=" + mProposalDeeplink +
                ", mIsRebook=" + mIsRebook +
                ", mNonceDetails=" + mNonceDetails +
                ", mExpenseCodeEntryPayload=" + mExpenseCodeEntryPayload +
                ", mProposalZoomType=" + mProposalZoomType +
                ", mBookingFlowStepsLoaderMode=" + mBookingFlowStepsLoaderMode +
                ", mProposalExpired=" + mProposalExpired +
                ", mPendingForAssignment=" + mPendingForAssignment +
                '}';
    }
}
