/*
 * Builds and sends the rider's proposal-related network requests: fetching proposals, validating
 * and booking prescheduled or recurring rides, accepting a proposal, fetching a price breakdown
 * and reporting terms-and-conditions approval. Each public method reads its inputs from a
 * state-machine payload and from repositories reached through RepositoryProvider. It turns them
 * into request entities with the private helpers, sends the request and passes the response or
 * error to the caller's listeners. Proposal and prescheduled-validation requests are recorded in
 * the static sSentRequests map while pending, so they can be cancelled by type or all at once; the
 * other requests are sent without being recorded. Booking also writes ride info, passenger count
 * and an ASAP flag into shared repositories.
 */
package via.rider.repository;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.AccountContext;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.TravelReason;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.AppEventInfo;
import via.rider.frontend.request.BookRecurringPreScheduledRideRequest;
import via.rider.frontend.request.PriceBreakdownRequest;
import via.rider.frontend.request.ProposalsRequest;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.SendAppEventRequest;
import via.rider.frontend.request.ValidatePrescheduledRideRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.SendAppEventResponse;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.model.AddressEntity;
import via.rider.model.ProposalInfo;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;

public class ProposalsRepository {
    /**
     * Static, so every instance shares it: maps a request class to the last request of that class
     * put here. Entries are put right after send and removed by that request's own response and
     * error callbacks, and the cancel methods use the map to reach requests still waiting. A later
     * put of the same class overwrites the earlier entry.
     */
    public static HashMap<Class<? extends RiderBaseRequest>, RiderBaseRequest> sSentRequests = new HashMap<>();

    public ProposalsRepository() {
    }

    /**
     * The stored travel reason is its type only; no reason gives null.
     */
    @Nullable
    private static TravelReason travelReasonOf(@Nullable String travelReasonType) {
        return travelReasonType == null ? null : new TravelReason(travelReasonType, null);
    }

    /**
     * Resolves an entity's address text by passing the proposal address to resolveOrElse with the
     * default address as the fallback. The fallback argument is evaluated before the call, so
     * getDefaultAddress runs even when the proposal address is the one used.
     */
    private  String getAddressFromEntity(AddressEntity addressEntity){
        String result;
        result = ObjectUtils.resolveOrElse(()-> addressEntity.getProposalAddress(),addressEntity.getDefaultAddress());
        return result;
    }

    /**
     * Gathers what a proposals request needs from the proposal state: origin and destination as
     * EnteredLocations, each null when the payload has no coordinates, plus the passenger count
     * and the resolved address strings as separate fields. The manual-selection flags come from
     * the core payload, while coordinates and addresses come from the state payload itself.
     */
    private ProposalInfo getProposalInfo(ProposalState proposalState){
        ProposalStatePayload payload = proposalState.getStatePayload();
        AddressEntity originAddressEntity = payload.getOriginAddress();
        AddressEntity destinationAddressEntity = payload.getDestinationAddress();
        CorePayload core = payload.getCorePayload();

        EnteredLocation origin =  locationFrom(payload.getOriginLatLng(), getAddressFromEntity(originAddressEntity), core.isOriginManuallySelected());
        EnteredLocation dest =  locationFrom(payload.getDestinationLatLng(), getAddressFromEntity(destinationAddressEntity), core.isDestinationManuallySelected());


        int passengerNum = payload.getPassengersCount();

        return  new ProposalInfo(origin,dest,passengerNum,getAddressFromEntity(originAddressEntity),getAddressFromEntity(destinationAddressEntity));
    }

    /**
     * Wraps coordinates, a display name and whether the user picked the point into an
     * EnteredLocation, leaving the second constructor argument null. Without coordinates there is
     * no location, and callers pass that null straight into their requests.
     */
    private EnteredLocation locationFrom(LatLng latLng, String name, boolean isUserInput) {
        if (latLng == null) {
            return null;
        }
            return new EnteredLocation(latLng, null, name, isUserInput);
    }

    /**
     * Builds the time-slot part of a prescheduled request by converting the schedule's start and
     * end times from milliseconds to whole seconds with integer division, so 90,500 ms becomes 90.
     * Each timestamp stays null when the schedule or that time is missing.
     */
    private PrescheduledRecurringSeriesRideDetails createPrescheduledRecurringSeriesRideDetails(String selectedTimeslotMethod, @Nullable RideSchedule rideSchedule) {
        Long openingTimeSlotsTs = null;
        if (ObjectUtils.resolveOrNull(() -> rideSchedule.getStartTime()) != null) {
            openingTimeSlotsTs = rideSchedule.getStartTime().getTime() / 1000;
        }
        Long latestTimeSlotsTs = null;
        if (ObjectUtils.resolveOrNull(() -> rideSchedule.getEndTime()) != null) {
            latestTimeSlotsTs = rideSchedule.getEndTime().getTime() / 1000;
        }
        // The reservation method is sent only together with an opening slot, so a missing start
        // time gives null even when a method is selected. bookPreScheduledRecurringSeriesRide
        // reads that null opening slot as an ASAP ride.
        String reservationMethod = openingTimeSlotsTs == null ? null : selectedTimeslotMethod;
        // The five trailing fields are always null from this helper.
        return new PrescheduledRecurringSeriesRideDetails(openingTimeSlotsTs, latestTimeSlotsTs,
                reservationMethod, null, null, null, null, null);
    }

    /**
     * Books the selected prescheduled proposal, possibly as a recurring series, combining the
     * state payload with the ride schedule, time-slot method, notes, session plus-one types and
     * last travel reason held in shared repositories. The request is not recorded in
     * sSentRequests, so the cancel methods do not reach it.
     */
    public void bookPreScheduledRecurringSeriesRide(WhoAmI whoAmI,
                                    ClientInfo clientInfo, Long version,
                                    RequestingAcceptPrescheduleProposalState proposalState,
                                    ResponseListener<PrescheduledRecurringRideResponse> listener,
                                    ErrorListener errorListener) {
        RepositoryProvider provider = RepositoryProvider.getInstance();
        final NotesRepository notesRepository = provider.getNotesRepository();

        PrescheduleStatePayload statePayload = proposalState.getPayload();
        CorePayload core = statePayload.getCorePayload();

        RideSchedule rideSchedule = provider.getRideScheduleRepository().getRideSchedule();
        String selectedTimeslotMethod = provider.getPreschedulingTimeslotsRepository().getSelectedTimeslotMethod();

        PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails =
                createPrescheduledRecurringSeriesRideDetails(selectedTimeslotMethod, rideSchedule);

        // Null when no container or proposal is selected; the request then goes out with a null
        // UUID and prescheduled id, and ride info is left untouched.
        RideProposal proposal = ObjectUtils.resolveOrNull(() -> statePayload.getSelectedProposalContainer().getProposal());

        String proposalUUID = null;
        Long prescheduledId = null;

        if (proposal != null) {
            proposalUUID = proposal.getProposalUUID();
            prescheduledId = proposal.getPrescheduledRideId();
            // Caches the proposal's ride info and both resolved addresses in RideInfoRepository
            // before the request is sent.
            RideInfoRepository rideInfoRepository = RepositoryProvider.getInstance().getRideInfoRepository();
            rideInfoRepository.save(proposal.getRideInfo());
            rideInfoRepository.setOriginAddress(getAddressFromEntity(statePayload.getOriginAddress()));
            rideInfoRepository.setDestinationAddress(getAddressFromEntity(statePayload.getDestinationAddress()));
        }

        // A missing schedule or series type counts as OT.
        RecurringType recurringSeriesType = ObjectUtils.resolveOrElse(() -> rideSchedule.getRecurringSeriesType(), RecurringType.OT);
        // Without a schedule the end date is the current time; with a schedule it is the
        // schedule's recurring end date, which may be null.
        Date endDate = rideSchedule != null ? rideSchedule.getRecurringEndDate() : new Date();
        Long recurringEndTimestampOrNull = null;
        boolean selectedMethodAllowsEmptyEndTimestamp = PreschedulingTimeslotsRepository.getInstance().
                isAllowEmptyEndDateTimestamp(selectedTimeslotMethod);

        // End timestamp in seconds comes from the end date when present. Otherwise it is null if
        // the selected method allows an empty end date, or the current time in seconds if it does
        // not. For example, an end date of 5,000 ms gives 5.
        Long endDateTimestamp = endDate != null ? Long.valueOf(endDate.getTime() / 1000)
                : selectedMethodAllowsEmptyEndTimestamp ? null : new Date().getTime() / 1000;
        List<String> recurringDaysNames = null;

        // Only non-OT series carry a recurring end timestamp and day names. The recurring end is
        // set only when the method allows an empty end date, and then it equals endDateTimestamp,
        // which may itself be null.
        if (RecurringType.OT != recurringSeriesType) {
            recurringEndTimestampOrNull = selectedMethodAllowsEmptyEndTimestamp ? endDateTimestamp : null;
            recurringDaysNames = ObjectUtils.resolveOrNull(() -> rideSchedule.getRecurringDaysNames());
        }
        // The count is written into the session's passenger settings before the request is built,
        // whatever the response turns out to be.
        int passengersCount = proposalState.getPayload().getCorePayload().getPassengersCount();
        RepositoryProvider.getInstance().getSessionManager().getPassengerSettings().setPassengerCount(passengersCount);
        // Origin and destination here come from the core payload's coordinates and addresses; the
        // two lambdas only forward to the caller's listeners.
        BookRecurringPreScheduledRideRequest request = new BookRecurringPreScheduledRideRequest(whoAmI,version, proposalUUID,
                prescheduledId, prescheduledRecurringSeriesRideDetails,
                new PrescheduledRecurringSeriesDetails(locationFrom(core.getOriginLatLng(), getAddressFromEntity(core.getOriginAddress()), core.isOriginManuallySelected()),
                locationFrom(core.getDestinationLatLng(), getAddressFromEntity(core.getDestinationAddress())
                        , core.isDestinationManuallySelected()),
                passengersCount,
                recurringSeriesType,  provider.getSessionManager().getCurrentPlusOneTypes(),
                travelReasonOf(provider.getTravelReasonRepository().getLastTravelReason()), recurringDaysNames),
                endDateTimestamp, recurringEndTimestampOrNull, clientInfo,
                notesRepository.getPickupNotes(), notesRepository.getDropoffNotes(),
                new AccountContext(statePayload.getNonceDetails()), prescheduledRecurringRideResponse -> {
                    listener.onResponse(prescheduledRecurringRideResponse);
        }, (error) -> {
                    errorListener.onErrorResponse(error);
                });

        request.send();

        // A ride without an opening time slot is treated as an ASAP ride
        boolean isASAPRide = prescheduledRecurringSeriesRideDetails.getOpeningTimeSlotsTs() == null;
        // The flag is set right after send, without waiting for the response.
        provider.getRideProposalRepository().setIsASAPRide(isASAPRide);
    }

    /**
     * Cancels every recorded request and empties the map, so their later callbacks find nothing to
     * remove. The map is created at class load, so the null check matters only if the public field
     * is reassigned.
     */
    public void cancelAllProposalRelatedRequests() {
        if (sSentRequests != null) {
            Collection<RiderBaseRequest> requests = sSentRequests.values();
            for (RiderBaseRequest request : requests) {
                request.cancel();
            }
            sSentRequests.clear();
        }
    }

    /**
     * Cancels and forgets the recorded request of one class. It does nothing when none is
     * recorded, for example after that request's callback already removed it.
     */
    public void cancelRequestByType(Class<? extends RiderBaseRequest> requestType) {
        BaseRequest request = sSentRequests.get(requestType);
        if (request != null) {
            request.cancel();
            sSentRequests.remove(requestType);
        }
    }

    /**
     * Accepts the selected proposal by id and ride supplier, with the payload's nonce details. The
     * selected container and its proposal must be present because they are read without null
     * checks. Expense code and note become null when there is no expense-code payload, and
     * failures are tagged with this class and confirmAcceptProposal.
     */
    public void executeAcceptProposal(WhoAmI whoAmI,
                                      ClientInfo clientInfo,
                                      Long version,
                                      ProposalState proposalState,
                                      ResponseListener<AcceptProposalResponse> listener,
                                      ErrorListener errorListener) {

        AcceptProposalRequest request = new AcceptProposalRequest(whoAmI, version,
                proposalState.getPayload().getSelectedProposalContainer().getProposal().getProposalId(),
                proposalState.getPayload().getSelectedProposalContainer().getRideSupplier(),clientInfo,
                proposalState.getPayload().getNonceDetails(),
                ObjectUtils.resolveOrNull(() -> proposalState.getPayload().getExpenseCodeEntryPayload().getExpenseCode()),
                ObjectUtils.resolveOrNull(() -> proposalState.getPayload().getExpenseCodeEntryPayload().getExpenseNote()),
                listener, errorListener);
        request.setFailureInvestigation(new RequestFailureInvestigation(getClass(), "confirmAcceptProposal"))
                .send();
    }

    public void executeAcceptTermsAndConditionsAppEvent(WhoAmI whoAmI, ClientInfo clientInfo,
                                                        Long version,
                                                        ProposalState proposalState,
                                                        ResponseListener<SendAppEventResponse> listener, ErrorListener errorListener) {
        // Sends at most one approval event, for the first button whose action is
        // ACCEPT_TERMS_AND_CONDITIONS, carrying its action data id or null when it has none. No
        // event is sent when no button matches, and the selected container and its announcement
        // must be present.
        for (AnnouncementButton announcementButton : proposalState.getPayload().getSelectedProposalContainer().getAnnouncement().getButtons()) {
            if (!AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS.equals(announcementButton.getAction())) {
                continue;
            }
            String id = ObjectUtils.resolveOrNull(()-> announcementButton.getActionData().getId());
            SendAppEventRequest request = new SendAppEventRequest(whoAmI,version, clientInfo,
                    "TERMS_AND_CONDITION_APPROVAL", new AppEventInfo(id),
                    listener, errorListener);
            request.send();
            break;
        }
    }

    /**
     * Asks the server to validate a prescheduled or recurring ride, taking the schedule and
     * time-slot method from the validation state's payload rather than from repositories.
     * addressHistory is passed to travelReasonOf as the travel reason type.
     */
    public void requestPrescheduleProposal(WhoAmI whoAmI,
                                           ClientInfo clientInfo,
                                           Long version,
                                           List<PlusOneType> passengerTypes,
                                           String addressHistory,
                                           RequestingValidatePrescheduledRideState proposalState,
                                           ResponseListener<ValidatePrescheduledRideResponse> listener, ErrorListener errorListener) {

        RequestingValidatePrescheduledRideStatePayload payload = proposalState.getPayload();
        CorePayload core = payload.getCorePayload();
        Long endDateTimestamp = null;
        Long recurringEndTimestampOrNull = null;
        List<String> recurringDaysNames = null;
        RideSchedule rideSchedule = payload.getRideSchedule();
        String selectedTimeslotMethod = payload.getSelectedTimeslotMethod();

        // Without a schedule the series stays OT, and both end timestamps and the day list stay
        // null.
        RecurringType recurringSeriesType = RecurringType.OT;
        if (rideSchedule != null) {
            recurringSeriesType = ObjectUtils.resolveOrElse(() -> rideSchedule.getRecurringSeriesType(), RecurringType.OT);
            boolean selectedMethodAllowsEmptyEndTimestamp = PreschedulingTimeslotsRepository.getInstance().
                    isAllowEmptyEndDateTimestamp(selectedTimeslotMethod);
            // End date in seconds when present. Otherwise it is null if the method allows an empty
            // end date, or the current time in seconds if it does not. As before, non-OT series
            // add the recurring end and day names.
            endDateTimestamp = rideSchedule.getRecurringEndDate() != null
                    ? Long.valueOf(rideSchedule.getRecurringEndDate().getTime() / 1000)
                    : selectedMethodAllowsEmptyEndTimestamp
                    ? null : new Date().getTime() / 1000;
            if (RecurringType.OT != recurringSeriesType) {
                recurringEndTimestampOrNull = selectedMethodAllowsEmptyEndTimestamp ? endDateTimestamp : null;
                recurringDaysNames = rideSchedule.getRecurringDaysNames();
            }
        }

        // Notes come from NotesRepository's application singleton here rather than from
        // RepositoryProvider.
        final NotesRepository notesRepository = NotesRepository.getInstance(ViaRiderApplication.getInstance());

        PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails =
                createPrescheduledRecurringSeriesRideDetails(selectedTimeslotMethod, rideSchedule);

        // Coordinates and addresses come from the state payload and the manual-selection flags
        // from the core payload; passenger types are supplied by the caller.
        PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails = new PrescheduledRecurringSeriesDetails
                (locationFrom(payload.getOriginLatLng(), getAddressFromEntity(payload.getOriginAddress()), core.isOriginManuallySelected()),
                locationFrom(payload.getDestinationLatLng(), getAddressFromEntity(payload.getDestinationAddress()), core.isDestinationManuallySelected()),
                payload.getPassengersCount(), recurringSeriesType, passengerTypes, travelReasonOf(addressHistory), recurringDaysNames);

        ValidatePrescheduledRideRequest request = new ValidatePrescheduledRideRequest(whoAmI,
                version, prescheduledRecurringSeriesRideDetails, prescheduledRecurringSeriesDetails,
                endDateTimestamp, recurringEndTimestampOrNull, clientInfo,
                notesRepository.getPickupNotes(), notesRepository.getDropoffNotes(),
                (response)-> {
                    // Both callbacks drop the map entry before forwarding, so a finished request
                    // is no longer a cancel target.
                    sSentRequests.remove(ValidatePrescheduledRideRequest.class);
                    listener.onResponse(response);
                }, (error)-> {
                    sSentRequests.remove(ValidatePrescheduledRideRequest.class);
                    errorListener.onErrorResponse(error);
                });

        request.send();
        // Recorded after send so either cancel method can stop it while pending; a newer
        // validation request replaces this entry.
        sSentRequests.put(ValidatePrescheduledRideRequest.class,request);
    }

    /**
     * Fetches the price breakdown for one proposal by its id, so the container must hold a
     * proposal. The request is not recorded in sSentRequests.
     */
    public void requestPricingBreakdown(WhoAmI whoAmI,
                                        ClientInfo clientInfo,
                                        Long version,
                                        RideProposalContainer payload,
                                        ResponseListener<PriceBreakdownResponse> listener, ErrorListener errorListener) {
        PriceBreakdownRequest priceBreakdownRequest = new PriceBreakdownRequest(whoAmI,
                version, clientInfo, payload.getProposal().getProposalId(), listener, errorListener);
        priceBreakdownRequest.send();
    }

    /**
     * Fetches ride proposals for the origin, destination and passenger count in the proposal
     * state, adding the caller's plus-one types and extra parameters. The ride request carries the
     * rider id from whoAmI, and the null arguments and boolean flags are fixed for every call.
     */
    public void requestProposals(WhoAmI whoAmI,
                                 ClientInfo clientInfo,
                                 Long version,
                                 ProposalState proposalState,
                                 List<PlusOneType> plusOnes,
                                 Map<String,String> extraParams,
                                 ResponseListener<ProposalResponse> listener, ErrorListener errorListener) {
        ProposalInfo proposalInfo = getProposalInfo(proposalState);
        ProposalsRequest proposalsRequest = new ProposalsRequest(whoAmI, version,
                new RideRequest(whoAmI.getId(), proposalInfo.getOrigin(), proposalInfo.getDestination(), proposalInfo.getPassengers(), null, null, null, plusOnes),
                null,
                clientInfo,
                true, true, extraParams,
                true, true, true, true, true, true,
                (response) -> {
                    // Clearing the entry first stops cancelAllProposalRelatedRequests from
                    // cancelling a request that has already finished.
                    sSentRequests.remove(ProposalsRequest.class);
                    listener.onResponse(response);
                },
                (error) -> {
                    sSentRequests.remove(ProposalsRequest.class);
                    errorListener.onErrorResponse(error);
                });
        // Failures are tagged with this class and sendProposalRequest.
        proposalsRequest.setFailureInvestigation(new RequestFailureInvestigation(getClass(), "sendProposalRequest"))
                .send();
        // Stored under ProposalsRequest.class. A second call before the first finishes overwrites
        // the entry, so the cancel methods reach only the latest proposals request.
        sSentRequests.put(ProposalsRequest.class, proposalsRequest);
    }
}
