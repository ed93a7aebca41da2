/*
 * Fetches prescheduling timeslots as a chain of asynchronous requests: city info for the
 * destination, then the supported timeslot methods, or a single null default method when the
 * prescheduling v3 toggle is off, then one timeslots request per method. Each method's response
 * lands in the repository's response map; when the map size equals the method count, the callback
 * learns the timeslots are ready, or gets an error if every list is empty. Shared inProgress and
 * cancelled flags let cancel suppress the final callback, and reset clears both. startWithListener
 * stops after the methods step and hands that response to a listener.
 */
package via.rider.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import via.rider.activities.CommonBaseMapActivity;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.request.GetPrescheduledTimeslotsMethodsRequest;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.ClientInfoFactory;
import via.rider.util.SessionUtil;

/**
 * Manages the logic of fetching the prescheduling timeslots: city info, then the supported
 * timeslot methods, then the timeslots of each method. The result is reported on
 * {@link PreschedulingCallback}.
 * Note: Data is stored in {@link PreschedulingTimeslotsRepository}.
 */
public class PreschedulingTimeslotsManager {

    /**
     * Lazily created singleton with no locking; the fields below are shared by every run, so a new
     * start overwrites the previous run's callback and request handles.
     */
    private static PreschedulingTimeslotsManager instance;
    private ClientInfo clientInfo;
    /**
     * Read fresh on each start; the chain calls get only after the start method has checked
     * isPresent.
     */
    private Optional<WhoAmI> credentials;
    /**
     * Set when a run starts and cleared by reset; cancel marks cancelled only while this is set,
     * so a cancel after a finished run does not carry into the next one.
     */
    private boolean inProgress;
    private boolean cancelled;
    private PreschedulingTimeslotsRepository repository;
    private PreschedulingTimeslotsManager.PreschedulingCallback callback;
    /**
     * Holds the GetCityRequest of the current run; cityRequest holds the methods request and
     * methodsRequest the most recently sent per-method timeslots request.
     */
    private GetCityRequest timeslotsRequest;
    private GetPrescheduledTimeslotsMethodsRequest cityRequest;
    private PrescheduledTimeslotsRequest methodsRequest;

    private PreschedulingTimeslotsManager() {
        repository = PreschedulingTimeslotsRepository.getInstance();
    }

    public static PreschedulingTimeslotsManager getInstance() {
        if (instance == null) {
            instance = new PreschedulingTimeslotsManager();
        }
        return instance;
    }

    /**
     * Results go to the callback. The repository's stored responses and an earlier run's cancel
     * are cleared first, so an earlier run's results never count toward this run's completion and
     * its cancel does not stop this run.
     */
    public void start(CommonBaseMapActivity mapActivity, LatLng source, LatLng destination, PreschedulingCallback callback) {
        this.callback = callback;
        cancelled = false;
        inProgress = true;
        repository.getResponseMap().clear();
        initDependencies(mapActivity);
        // With no stored credentials the user is logged out and no request is sent; inProgress
        // stays true and the callback is not invoked.
        if (!credentials.isPresent()) {
            SessionUtil.logout(mapActivity);
            return;
        }

        // Captured by the lambda below so the city step can choose between the methods request and
        // the default method.
        FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(mapActivity);

        // Errors from this first request go straight to notifyError, which informs the callback
        // and resets both flags.
        timeslotsRequest = new GetCityRequest(destination, mapActivity.getCityId(),
                clientInfo, credentials.get(), RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS,
                getCityResponse -> onCityInfoReceived(featureToggleRepository, source, destination, getCityResponse),
                this::notifyError);
        timeslotsRequest.send();

    }

    /**
     * Leaves callback and cancelled as they were; it sends anything only when the prescheduling v3
     * toggle is on, and ends after handing the methods response to methodsListener, with errors
     * from either request going to errorListener.
     */
    public void startWithListener(CommonBaseMapActivity mapActivity, LatLng source, LatLng destination,
                                  ResponseListener<PrescheduledTimeslotsMethodsResponse> methodsListener,
                                  ErrorListener errorListener) {
        inProgress = true;
        repository.getResponseMap().clear();
        initDependencies(mapActivity);
        if (!credentials.isPresent()) {
            SessionUtil.logout(mapActivity);
            return;
        }

        FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(mapActivity);
        // With the toggle off nothing is requested and neither listener is called.
        if (featureToggleRepository.isPreschedulingV3Enabled()) {
            timeslotsRequest = new GetCityRequest(destination, mapActivity.getCityId(),
                    clientInfo, credentials.get(), RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS,
                    getCityResponse -> onCityInfoForListener(source, destination, methodsListener,
                            errorListener, getCityResponse),
                    errorListener);
            timeslotsRequest.send();
        }
    }

    /**
     * Cancels all three held requests whether or not a run is active; the cancelled flag makes the
     * chain skip onTimeslotsReady and stop sending further per-method requests, while errors still
     * reach the callback.
     */
    public void cancel() {
        if (inProgress) {
            cancelled = true;
        }
        cancelRequest(timeslotsRequest);
        cancelRequest(cityRequest);
        cancelRequest(methodsRequest);
    }

    /**
     * Ends a run: called after success, from notifyError, after an only-immediate result, and when
     * the per-method loop sees a cancel.
     */
    public void reset() {
        cancelled = false;
        inProgress = false;
    }

    /// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ///
    /// ! INITIALIZATION AND UTILITY PROCESSES ! ///
    /// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ///

    private void cancelRequest(BaseRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Credentials and client info are rebuilt from the activity on every start, so each run uses
     * the values present when it begins.
     */
    private void initDependencies(CommonBaseMapActivity mapActivity) {
        credentials = new CredentialsRepository(mapActivity).getCredentials();
        clientInfo = new ClientInfoFactory(mapActivity).buildClientInfo();
    }

    /// !!!!!!!!!!!!!!!!!!!!!!!!! ///
    /// ! CHAIN OF PROCESSES ! ///
    /// !!!!!!!!!!!!!!!!!!!!!!!!! ///

    /**
     * City info is requested, then methods (methods are requested only if the required
     * feature toggle is turned on, otherwise a single default method is used), then timeslots
     * (unless only immediate booking is available), then the callback is notified about the
     * timeslots data availability. In case of error on any step on that chain, the error is
     * propagated further.
     */
    private void onCityInfoReceived(FeatureToggleRepository featureToggleRepository, LatLng source,
                                    LatLng destination, GetCityResponse getCityResponse) {
        // This city id is carried into every later request of the chain.
        Long cityId = getCityResponse.getCityInfo().getCityId();
        // The toggle is read when the city response arrives, not when start was called.
        if (featureToggleRepository.isPreschedulingV3Enabled()) {
            cityRequest = new GetPrescheduledTimeslotsMethodsRequest(
                    credentials.get(), cityId, clientInfo, source, destination,
                    response -> onMethodsResponse(cityId, source, destination, response),
                    this::notifyError);
            cityRequest.send();
        } else {
            requestDefaultTimeslots(cityId, source, destination);
        }
    }

    private void onCityInfoForListener(LatLng source, LatLng destination,
                                       ResponseListener<PrescheduledTimeslotsMethodsResponse> methodsListener,
                                       ErrorListener errorListener, GetCityResponse getCityResponse) {
        Long cityId = getCityResponse.getCityInfo().getCityId();
        cityRequest = new GetPrescheduledTimeslotsMethodsRequest(
                credentials.get(), cityId, clientInfo, source, destination,
                response -> notifyMethodsResponse(methodsListener, response),
                errorListener);
        cityRequest.send();
    }

    /// !!!!!!!!!!!!!!!!!!!!!!!!!!!! ///
    /// ! ^^^^^^^^ END ^^^^^^^^ ! ///
    /// !!!!!!!!!!!!!!!!!!!!!!!!!!!! ///

    private void requestDefaultTimeslots(Long cityId, LatLng source, LatLng destination) {
        // A one-element list holding null stands for the default method: null is sent as the
        // method of the single timeslots request and becomes the map key, which LinkedHashMap
        // accepts, so one stored response matches the list size of 1 and completes the run.
        repository.setSupportedTimeslotMethods(
                new ArrayList<String>() {{
                    add(null);
                }});
        requestTimeslots(cityId, source, destination);
    }

    /// !!!!!!!!!!!!!!!!!!!!!!!! ///
    /// ! PROCESS LOGIC FUNCTIONS ! ///
    /// !!!!!!!!!!!!!!!!!!!!!!!! ///

    private void onMethodsResponse(Long cityId, LatLng source, LatLng destination, PrescheduledTimeslotsMethodsResponse response) {
        handleMethodsResponse(response, cityId, source, destination);
    }

    /**
     * Booking types and methods are stored in the repository before the listener runs, so they are
     * already there when it is called.
     */
    private void notifyMethodsResponse(ResponseListener<PrescheduledTimeslotsMethodsResponse> methodsListener, PrescheduledTimeslotsMethodsResponse response) {
        applyMethodsResponse(response);
        methodsListener.onResponse(response);
    }

    private void handleMethodsResponse(PrescheduledTimeslotsMethodsResponse response, Long cityId, LatLng source,
                                       LatLng destination) {
        applyMethodsResponse(response);

        // When only immediate booking is possible no timeslots are requested; the callback hears
        // ready at once unless the run was cancelled.
        if (repository.isOnlyImmediateBookingType()) {
            if (!cancelled) {
                callback.onTimeslotsReady();
            }
            reset();
        } else {
            requestTimeslots(cityId, source, destination);
        }
    }

    private void applyMethodsResponse(PrescheduledTimeslotsMethodsResponse response) {
        // Both values replace what the repository held; requestTimeslots later reads the method
        // list back from it.
        repository.setBookingTypes(response.getBookingTypes());
        repository.setSupportedTimeslotMethods(response.getSupportedTimeslotsMethods());
    }

    private void requestTimeslots(Long cityId, LatLng source, LatLng destination) {
        List<String> methods = repository.getSupportedTimeslotMethods();
        // A null or empty method list sends nothing and returns without notifying the callback or
        // calling reset.
        if (methods == null || methods.isEmpty()) {
            return;
        }
        for (int i = 0; i < methods.size(); i++) {
            // Checked before each send: if set, the remaining methods are skipped and the flags
            // reset, while requests already sent keep running.
            if (cancelled) {
                reset();
                return;
            }
            String method = methods.get(i);
            requestForMethod(method, cityId, source, destination);
        }
    }

    private void requestForMethod(String method, Long cityId, LatLng source, LatLng destination) {
        // Each call replaces methodsRequest, so the field refers to the most recently sent
        // per-method request; the method is captured in the lambda so each response is stored
        // under the method it was requested for.
        methodsRequest = new PrescheduledTimeslotsRequest(
                credentials.get(), cityId, clientInfo, source, destination,
                method,
                timeslotsResponse -> onMethodTimeslotsResponse(method, timeslotsResponse),
                this::notifyError);
        methodsRequest.send();
    }

    private void onMethodTimeslotsResponse(String method, PrescheduledTimeslotsResponse timeslotsResponse) {
        storeResponse(method, timeslotsResponse);
    }

    /**
     * Saves the timeslots and checks if all methods are fetched.
     */
    private void storeResponse(String method, PrescheduledTimeslotsResponse response) {
        LinkedHashMap<String, PrescheduledTimeslotsResponse> responseMap = repository.getResponseMap();
        // A put for an already stored method replaces that entry instead of adding one, so the
        // size counts distinct methods.
        responseMap.put(method, response);

        // Example: with methods a and b, the first response gives size 1 of 2 and nothing more
        // happens; the second gives 2 of 2 and runs the completion check.
        if (responseMap.size() == repository.getSupportedTimeslotMethods().size()) {
            int empties = 0;
            if (!responseMap.isEmpty()) {
                for (PrescheduledTimeslotsResponse r : responseMap.values()) {
                    // A response counts as empty when ListUtils.isEmpty reports its opening
                    // timestamps list empty.
                    if (ListUtils.isEmpty(r.getTimeslotOpeningTs())) {
                        empties++;
                    }
                }
            }

            // Example: three methods with two empty lists give empties 2 against size 3, so the
            // callback hears ready; three empty lists give 3 of 3 and a generic APIError instead.
            // Cancellation blocks only the ready path.
            if (responseMap.size() == empties) {
                notifyError(new APIError());
            } else {
                if (!cancelled) {
                    callback.onTimeslotsReady();
                }
            }
            reset();
        }
    }

    /**
     * Serves as the error listener of every request in the callback-based path; unlike the ready
     * path it does not check cancelled, and a null callback only skips the notification before
     * reset.
     */
    private void notifyError(APIError error) {
        if (callback != null) {
            callback.onError(error);
        }
        reset();
    }

    /**
     * onTimeslotsReady carries no data; the fetched booking types, methods and per-method
     * responses are held in PreschedulingTimeslotsRepository.
     */
    public interface PreschedulingCallback {
        void onTimeslotsReady();
        void onError(APIError error);
    }
}
