/*
 * Retrofit interface for the rider backend. Each method returns an unexecuted Call that can run
 * once, through execute or enqueue, and must be cloned to retry. Paths have no leading slash, so
 * they resolve under the base URL's path, which must end in a slash. An HTTP error status comes
 * back as an unsuccessful Response, not an exception; only transport or conversion failures throw
 * or reach onFailure. Six calls mirror GoogleApi's GETs with the same response types. The last
 * call overrides the base URL through @Url, sends form fields, and expects a String reply, which
 * needs a converter able to produce String.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import via.rider.frontend.request.api.AutoRefillRequest;
import via.rider.frontend.request.api.AutoRenewRequest;
import via.rider.frontend.request.api.BaseRequest2;
import via.rider.frontend.request.api.CancelPrescheduledRequest;
import via.rider.frontend.request.api.CardRequest;
import via.rider.frontend.request.api.CheckoutRequest;
import via.rider.frontend.request.api.CityRequest;
import via.rider.frontend.request.api.ContactRequest;
import via.rider.frontend.request.api.ClientRequest;
import via.rider.frontend.request.api.CreditPurchaseRequest;
import via.rider.frontend.request.api.CustomDailyRequest;
import via.rider.frontend.request.api.DefaultRequest;
import via.rider.frontend.request.api.DeleteAccountHelpCenterBody;
import via.rider.frontend.request.api.EditRecurringSeriesRequest;
import via.rider.frontend.request.api.EmailRequest;
import via.rider.frontend.request.api.FeedbackRequest;
import via.rider.frontend.request.api.GenericRequest;
import via.rider.frontend.request.api.IntegrationRequest;
import via.rider.frontend.request.api.IntermodalSecondLegBody;
import via.rider.frontend.request.api.KeysRequest;
import via.rider.frontend.request.api.LocationUpdateRequest;
import via.rider.frontend.request.api.LocationRequest2;
import via.rider.frontend.request.api.NewPersonaRequest;
import via.rider.frontend.request.api.OverlayRequest;
import via.rider.frontend.request.api.PasswordChangeRequest;
import via.rider.frontend.request.api.PaymentClientDataRequest;
import via.rider.frontend.request.api.PaymentMethodInitRequest;
import via.rider.frontend.request.api.PersonaIdRequest;
import via.rider.frontend.request.api.PersonaInfoRequest;
import via.rider.frontend.request.api.PhoneRequest;
import via.rider.frontend.request.api.PhoneSignUpRequest;
import via.rider.frontend.request.api.PhoneVerificationRequest;
import via.rider.frontend.request.api.PlacesApiRequest;
import via.rider.frontend.request.api.PlusOneCountChangeRequest;
import via.rider.frontend.request.api.PlusOneEstimateRequest;
import via.rider.frontend.request.api.PoiTimetableRequest;
import via.rider.frontend.request.api.PoiTypesRequest;
import via.rider.frontend.request.api.PolygonWhitelistRequest;
import via.rider.frontend.request.api.PrescheduledRecurringSeriesRequest2;
import via.rider.frontend.request.api.PrescheduledRideProposalBody;
import via.rider.frontend.request.api.PromoCodeRequest;
import via.rider.frontend.request.api.ProposalIdRequest;
import via.rider.frontend.request.api.ProposalRequest;
import via.rider.frontend.request.api.ProposalRequest2;
import via.rider.frontend.request.api.ProposalStatusRequest;
import via.rider.frontend.request.api.PurchaseSelectionRequest;
import via.rider.frontend.request.api.RideDetailsRequest;
import via.rider.frontend.request.api.RideExplanationRequest;
import via.rider.frontend.request.api.RideIdLongRequest;
import via.rider.frontend.request.api.RideIdRequest2;
import via.rider.frontend.request.api.RideProposalRequest;
import via.rider.frontend.request.api.RideQrCodeRequest;
import via.rider.frontend.request.api.RideSupplierRequest;
import via.rider.frontend.request.api.RiderInfoRequest;
import via.rider.frontend.request.api.RiderRequest;
import via.rider.frontend.request.api.RouteRequest;
import via.rider.frontend.request.api.SendAppEventBody;
import via.rider.frontend.request.api.SetPaymentMethodRequest;
import via.rider.frontend.request.api.SignUpRequest;
import via.rider.frontend.request.api.SubscriptionEventsRequest;
import via.rider.frontend.request.api.SubscriptionRequest;
import via.rider.frontend.request.api.SupportedPaymentMethodsRequest;
import via.rider.frontend.request.api.TodayNowRequest;
import via.rider.frontend.request.api.TripSupportActionsBody;
import via.rider.frontend.request.api.UpdatePersonaRequest;
import via.rider.frontend.request.api.UpdateRiderProfileRequest;
import via.rider.frontend.request.concessions.body.GetConcessionsBody;
import via.rider.frontend.request.concessions.body.SetConcessionBody;
import via.rider.frontend.request.tickets.body.AddExistingTicketBody;
import via.rider.frontend.request.tickets.body.GetTicketsBody;
import via.rider.frontend.request.tickets.body.PurchaseTicketsBody;
import via.rider.frontend.request.viaapi.ride.RideActionRequest;
import via.rider.frontend.request.viaapi.ride.RideActionRequestV2;
import via.rider.frontend.request.viaapi.ride.RideStatusRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.GetExtendedSubscriptionDetailsResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetRouteResponse;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.frontend.response.GoogleSnapToRoadResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.frontend.response.SendAppEventResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TravelReasonResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.frontend.response.ValidateEmailForPersonaResponse;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.frontend.response.concessions.SetConcessionResponse;
import via.rider.frontend.response.tickets.AddExistingTicketResponse;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.frontend.response.tickets.PurchaseTicketsResponse;

/**
 * The rider backend API. Every call is a POST of a Jackson-mapped JSON body to a path relative
 * to the backend base URL, answered with a JSON response. Google proxy calls carry the Google
 * query in a PlacesApiRequest. A "timeout" header, where a call takes one, sets that call's
 * timeout in milliseconds (see TimeoutHeaderInterceptor).
 */
public interface ViaApi {

    /**
     * The only call that takes ProposalRequest; cancelRideProposal uses the different
     * ProposalRequest2 type.
     */
    @POST("accept_proposal")
    Call<AcceptProposalResponse> acceptProposal(@Body ProposalRequest body);

    /**
     * Shares AddEditCreditCardResponse with editCreditCard, but its body is a
     * PaymentMethodInitRequest.
     */
    @POST("add_credit_card")
    Call<AddEditCreditCardResponse> addCreditCard(@Body PaymentMethodInitRequest body);

    /**
     * One of three ticket calls, with getTickets and purchaseTickets, all using tickets body
     * types.
     */
    @POST("add_existing_ticket")
    Call<AddExistingTicketResponse> addExistingTicket(@Body AddExistingTicketBody body);

    /**
     * First of the persona calls; choose, delete, update and email validation are separate calls.
     */
    @POST("add_persona")
    Call<AddPersonaResponse> addPersonaRequest(@Body NewPersonaRequest body);

    /**
     * Feedback is posted here; getRideFeedbackDetails reads details back using a
     * RideExplanationRequest.
     */
    @POST("add_ride_feedback")
    Call<AddRideFeedbackResponse> addRideFeedback(@Body FeedbackRequest body);

    /**
     * The ride is identified by a RideQrCodeRequest body rather than a plain ride id type.
     */
    @POST("board_ride")
    Call<BoardRideResponse> boardRide(@Body RideQrCodeRequest body);

    /**
     * Shares PrescheduledRecurringRideResponse with editRecurringPreScheduledRide, so both replies
     * are read through one type.
     */
    @POST("book_recurring_pre_scheduled_ride")
    Call<PrescheduledRecurringRideResponse> bookRecurringPreScheduledRide(@Body PrescheduledRideProposalBody body);

    /**
     * Recurring cancellation has its own body type, CancelPrescheduledRequest, and its own
     * response type.
     */
    @POST("cancel_recurring_pre_scheduled_ride")
    Call<CancelPrescheduledRecurringSeriesRideResponse> cancelRecurringPreScheduledRide(@Body CancelPrescheduledRequest body);

    /**
     * Distinct from cancelRideProposal: it has a different path, a RideSupplierRequest body and a
     * CancelRideResponse reply.
     */
    @POST("cancel_ride")
    Call<CancelRideResponse> cancelRide(@Body RideSupplierRequest body);

    /**
     * Its body is ProposalRequest2; acceptProposal's ProposalRequest is a different type and
     * cannot be passed here.
     */
    @POST("cancel_ride_proposal")
    Call<CancelRideProposalResponse> cancelRideProposal(@Body ProposalRequest2 body);

    /**
     * Answered with ChangePasswordResponse; forgotPassword is a separate call that takes a
     * ContactRequest.
     */
    @POST("change_password")
    Call<ChangePasswordResponse> changePassword(@Body PasswordChangeRequest body);

    /**
     * Takes a SignUpRequest, while createAccount takes a RiderInfoRequest; the two bodies are
     * different types.
     */
    @POST("check_new_account_valid")
    Call<CheckNewAccountValidResponse> checkNewAccountValid(@Body SignUpRequest body);

    /**
     * Sends a bare PhoneRequest, unlike the PhoneSignUpRequest and PhoneVerificationRequest bodies
     * of the verification calls.
     */
    @POST("check_new_phone_valid")
    Call<NewPhoneValidResponse> checkNewPhoneValid(@Body PhoneRequest body);

    /**
     * Shares VerificationResponse with startVerification; the two differ only in path and body
     * type.
     */
    @POST("check_verification")
    Call<VerificationResponse> checkVerification(@Body PhoneSignUpRequest body);

    /**
     * The persona is given by a PersonaIdRequest here, whereas deletePersonaRequest takes a
     * PersonaInfoRequest.
     */
    @POST("choose_persona")
    Call<ChoosePersonaResponse> choosePersonaRequest(@Body PersonaIdRequest body);

    /**
     * The body is a RiderInfoRequest; getAccount reads the account back using a GenericRequest.
     */
    @POST("create_account")
    Call<CreateAccountResponse> createAccount(@Body RiderInfoRequest body);

    /**
     * Its body is a PaymentClientDataRequest, a type that no other call here accepts.
     */
    @POST("create_payment_session")
    Call<PaymentSessionResponse> createPaymentSession(@Body PaymentClientDataRequest body);

    /**
     * Takes the PersonaInfoRequest type, not the PersonaIdRequest used by choosePersonaRequest.
     */
    @POST("delete_persona")
    Call<DeletePersonaResponse> deletePersonaRequest(@Body PersonaInfoRequest body);

    /**
     * One of seven calls whose body is only a BaseRequest2.
     */
    @POST("driver_call")
    Call<DriverCallResponse> driverCall(@Body BaseRequest2 body);

    /**
     * Reuses addCreditCard's response type, but its body is a SetPaymentMethodRequest.
     */
    @POST("edit_credit_card")
    Call<AddEditCreditCardResponse> editCreditCard(@Body SetPaymentMethodRequest body);

    /**
     * The body is an EditRecurringSeriesRequest; the reply type matches
     * bookRecurringPreScheduledRide.
     */
    @POST("edit_recurring_pre_scheduled_ride")
    Call<PrescheduledRecurringRideResponse> editRecurringPreScheduledRide(@Body EditRecurringSeriesRequest body);

    /**
     * Counterpart of updatePassengerCountChange; each has its own PlusOne body type and response
     * type.
     */
    @POST("estimate_passenger_count_change")
    Call<PassengerCountChangeEstimateResponse> estimatePassengerCountChange(@Body PlusOneEstimateRequest body);

    /**
     * Takes RideActionRequest, whereas getSupportActionDetails takes the separate
     * RideActionRequestV2 type.
     */
    @POST("execute_support_action")
    Call<ExecuteSupportActionResponse> executeSupportAction(@Body RideActionRequest body);

    /**
     * Takes a ContactRequest, a body type used by no other call.
     */
    @POST("forgot_password")
    Call<ForgotPasswordResponse> forgotPassword(@Body ContactRequest body);

    /**
     * The only call with a GenericRequest body.
     */
    @POST("get_account")
    Call<GetAccountResponse> getAccount(@Body GenericRequest body);

    /**
     * Backend relay of GoogleApi.getAutocomplete, with the same GoogleGeocodeWebResponse; the
     * Google query travels in the body.
     */
    @POST("get_autocomplete")
    Call<GoogleGeocodeWebResponse> getAutocomplete(@Body PlacesApiRequest body);

    /**
     * Needs only a BaseRequest2 body, as do driverCall, getPopup and four other calls.
     */
    @POST("get_available_payment_methods")
    Call<GetAvailablePaymentMethodsResponse> getAvailablePaymentMethods(@Body BaseRequest2 body);

    /**
     * The only call with a RideDetailsRequest body.
     */
    @POST("get_cancellation_details")
    Call<GetCancellationDetailsResponse> getCancellationDetails(@Body RideDetailsRequest body);

    /**
     * Takes a timeout header; a long such as 10000 is sent as the header text 10000.
     */
    @POST("get_city")
    Call<GetCityResponse> getCity(@Header("timeout") long timeout, @Body LocationRequest2 body);

    /**
     * Another call whose body is only a BaseRequest2.
     */
    @POST("get_commuter_benefits")
    Call<GetCommuterBenefitsResponse> getCommuterBenefits(@Body BaseRequest2 body);

    /**
     * Pairs with setConcession; both use types from the concessions request and response packages.
     */
    @POST("get_concessions")
    Call<GetConcessionsResponse> getConcessions(@Body GetConcessionsBody body);

    /**
     * The only call with a KeysRequest body; getRiderConfigurations is a separate configuration
     * call.
     */
    @POST("get_configuration")
    Call<GetConfigurationResponse> getConfiguration(@Body KeysRequest body);

    /**
     * Relay of GoogleApi.getDirections, with the same GoogleDirectionsResponse type.
     */
    @POST("get_directions")
    Call<GoogleDirectionsResponse> getDirections(@Body PlacesApiRequest body);

    /**
     * A BaseRequest2-only call whose strings come back in their own response type.
     */
    @POST("get_enjoy_the_ride_screen_strings")
    Call<GetEnjoyTheRideScreenStringsResponse> getEnjoyTheRideScreenStrings(@Body BaseRequest2 body);

    /**
     * The body is a SubscriptionRequest; getPaymentHistory uses SubscriptionEventsRequest, a
     * different type.
     */
    @POST("get_extended_subscription_details")
    Call<GetExtendedSubscriptionDetailsResponse> getExtendedSubscriptionDetails(@Body SubscriptionRequest body);

    /**
     * The only call whose body is a SupportedPaymentMethodsRequest.
     */
    @POST("get_feature_toggles")
    Call<FeatureTogglesResponse> getFeatureToggles(@Body SupportedPaymentMethodsRequest body);

    /**
     * Relay of GoogleApi.getGoogleGeocode; it shares GoogleGeocodeResponse with the
     * reverse-geocode relay below.
     */
    @POST("get_google_geocode")
    Call<GoogleGeocodeResponse> getGoogleGeocode(@Body PlacesApiRequest body);

    /**
     * Relay of GoogleApi.getGoogleReverseGeocode, with the same response type as forward
     * geocoding.
     */
    @POST("get_google_reverse_geocode")
    Call<GoogleGeocodeResponse> getGoogleReverseGeocode(@Body PlacesApiRequest body);

    /**
     * The only call with a PolygonWhitelistRequest body.
     */
    @POST("get_manual_selection_whitelists")
    Call<ManualSelectionWhitelistsResponse> getManualSelectionWhitelists(@Body PolygonWhitelistRequest body);

    /**
     * The body is a bare BaseRequest2, like driverCall's.
     */
    @POST("get_masked_phone")
    Call<MaskedPhoneResponse> getMaskedPhone(@Body BaseRequest2 body);

    /**
     * Sends a ProposalStatusRequest; its reply type differs from getProposals' ProposalResponse.
     */
    @POST("get_multileg_route")
    Call<MultilegProposalResponse> getMultilegRoute(@Body ProposalStatusRequest body);

    /**
     * The only call that takes a DefaultRequest.
     */
    @POST("get_passengers_types")
    Call<GetPassengersTypesResponse> getPassengersTypes(@Body DefaultRequest body);

    /**
     * Takes a SubscriptionEventsRequest, not the SubscriptionRequest of
     * getExtendedSubscriptionDetails.
     */
    @POST("get_payment_history")
    Call<PaymentHistoryResponse> getPaymentHistory(@Body SubscriptionEventsRequest body);

    /**
     * The only call with a RiderRequest body.
     */
    @POST("get_personal_meter_info")
    Call<PersonalMeterInfoResponse> getPersonalMeterInfo(@Body RiderRequest body);

    /**
     * Relay of GoogleApi.getPlaces, returning the same GooglePlacesResponse.
     */
    @POST("get_places")
    Call<GooglePlacesResponse> getPlaces(@Body PlacesApiRequest body);

    /**
     * Takes a PoiTypesRequest; getPublicTransportTimetable uses the separate PoiTimetableRequest.
     */
    @POST("get_poi_list")
    Call<GetPoiResponse> getPoiList(@Body PoiTypesRequest body);

    /**
     * A BaseRequest2-only call whose reply is GetPopupResponse.
     */
    @POST("get_popup")
    Call<GetPopupResponse> getPopup(@Body BaseRequest2 body);

    /**
     * The only call with RideIdRequest2; getRideHistoryDetails uses RideIdLongRequest instead.
     */
    @POST("get_post_ride_data")
    Call<PostRideDataResponse> getPostRideData(@Body RideIdRequest2 body);

    /**
     * Same body and response types as getTipping; only the path differs.
     */
    @POST("get_post_ride_tipping")
    Call<TippingResponse> getPostRideTipping(@Body PurchaseSelectionRequest body);

    /**
     * Takes a CustomDailyRequest; getPrescheduledTimeslotsMethods below takes a TodayNowRequest.
     */
    @POST("get_prescheduled_timeslots")
    Call<PrescheduledTimeslotsResponse> getPrescheduledTimeslots(@Body CustomDailyRequest body);

    /**
     * Separate from getPrescheduledTimeslots, with its own TodayNowRequest body and its own
     * response type.
     */
    @POST("get_prescheduled_timeslots_methods")
    Call<PrescheduledTimeslotsMethodsResponse> getPrescheduledTimeslotsMethods(@Body TodayNowRequest body);

    /**
     * The only call that takes a ProposalIdRequest body.
     */
    @POST("get_price_breakdown")
    Call<PriceBreakdownResponse> getPriceBreakdown(@Body ProposalIdRequest body);

    /**
     * Its body is a RideProposalRequest; the ProposalResponse reply is distinct from
     * getMultilegRoute's type.
     */
    @POST("get_proposals")
    Call<ProposalResponse> getProposals(@Body RideProposalRequest body);

    /**
     * Uses a PoiTimetableRequest, a different body from getPoiList's PoiTypesRequest.
     */
    @POST("get_public_transport_timetable")
    Call<PublicTransportTimetableResponse> getPublicTransportTimetable(@Body PoiTimetableRequest body);

    /**
     * Uses an IntermodalSecondLegBody, unlike the bodies of the other recurring-series calls.
     */
    @POST("get_recurring_pre_scheduled_ride")
    Call<PrescheduledRecurringSeriesRidesResponse> getRecurringPreScheduledRide(@Body IntermodalSecondLegBody body);

    /**
     * Uses a RideExplanationRequest; addRideFeedback posts with a FeedbackRequest instead.
     */
    @POST("get_ride_feedback_details")
    Call<RideFeedbackDetailsResponse> getRideFeedbackDetails(@Body RideExplanationRequest body);

    /**
     * Identifies the ride with a RideIdLongRequest, not the RideIdRequest2 used by
     * getPostRideData.
     */
    @POST("get_ride_history_details")
    Call<RideHistoryDetailsResponse> getRideHistoryDetails(@Body RideIdLongRequest body);

    /**
     * The only call whose body is a DeleteAccountHelpCenterBody.
     */
    @POST("get_rider_configurations")
    Call<GetRiderConfigurationResponse> getRiderConfigurations(@Body DeleteAccountHelpCenterBody body);

    /**
     * The only call with a RouteRequest; Google directions go through getDirections instead.
     */
    @POST("get_route")
    Call<GetRouteResponse> getRoute(@Body RouteRequest body);

    /**
     * The only call that takes an IntegrationRequest.
     */
    @POST("get_sso_login_url")
    Call<GetSSOLoginUrlResponse> getSSOLoginUrl(@Body IntegrationRequest body);

    /**
     * The only call that takes an OverlayRequest.
     */
    @POST("get_service_area")
    Call<ServiceAreaResponse> getServiceArea(@Body OverlayRequest body);

    /**
     * The only call with a CityRequest body; getCity itself uses a LocationRequest2.
     */
    @POST("get_share_configurations")
    Call<GetShareConfigurationsResponse> getShareConfigurations(@Body CityRequest body);

    /**
     * Relay of GoogleApi.getSnapToRoad, with the same GoogleSnapToRoadResponse type.
     */
    @POST("get_snap_to_road")
    Call<GoogleSnapToRoadResponse> getSnapToRoad(@Body PlacesApiRequest body);

    /**
     * Uses a RideActionRequestV2, distinct from executeSupportAction's RideActionRequest.
     */
    @POST("get_support_action_details")
    Call<GetSupportActionDetailsResponse> getSupportActionDetails(@Body RideActionRequestV2 body);

    /**
     * Takes a RideStatusRequest; getTripSupportActionsList is a separate list call with a
     * TripSupportActionsBody.
     */
    @POST("get_support_actions_list")
    Call<GetSupportActionsListResponse> getSupportActionsList(@Body RideStatusRequest body);

    /**
     * See addExistingTicket and purchaseTickets for the other two ticket calls.
     */
    @POST("get_tickets")
    Call<GetTicketsResponse> getTickets(@Body GetTicketsBody body);

    /**
     * Shares PurchaseSelectionRequest and TippingResponse with getPostRideTipping; only the path
     * differs.
     */
    @POST("get_tipping")
    Call<TippingResponse> getTipping(@Body PurchaseSelectionRequest body);

    /**
     * The only call with a ClientRequest body.
     */
    @POST("get_travel_reasons")
    Call<TravelReasonResponse> getTravelReasons(@Body ClientRequest body);

    /**
     * Its body is a TripSupportActionsBody, unlike getSupportActionsList's RideStatusRequest.
     */
    @POST("get_trip_support_actions_list")
    Call<TripSupportActionsResponse> getTripSupportActionsList(@Body TripSupportActionsBody body);

    /**
     * The only call that takes a CheckoutRequest.
     */
    @POST("get_web_verification_details")
    Call<WebVerificationResponse> getWebVerificationDetails(@Body CheckoutRequest body);

    /**
     * The second call with a timeout header, besides getCity; the header value is a long in
     * milliseconds.
     */
    @POST("heart_beat")
    Call<HeartBeatResponse> heartBeat(@Header("timeout") long timeout, @Body LocationUpdateRequest body);

    /**
     * The only call with a CreditPurchaseRequest; tickets go through purchaseTickets instead.
     */
    @POST("make_purchase")
    Call<MakePurchaseResponse> makePurchase(@Body CreditPurchaseRequest body);

    /**
     * Separate from makePurchase, with its own body and response types.
     */
    @POST("purchase_tickets")
    Call<PurchaseTicketsResponse> purchaseTickets(@Body PurchaseTicketsBody body);

    /**
     * The only call with a CardRequest body.
     */
    @POST("remove_credit_card")
    Call<DefaultCreditCardResponse> removeCreditCard(@Body CardRequest body);

    /**
     * Needs only a BaseRequest2 body, like getPopup and getMaskedPhone.
     */
    @POST("resend_email_verification")
    Call<ResendEmailVerificationResponse> resendEmailVerification(@Body BaseRequest2 body);

    /**
     * The only call that takes a SendAppEventBody.
     */
    @POST("send_app_event")
    Call<SendAppEventResponse> sendAppEvent(@Body SendAppEventBody body);

    /**
     * Counterpart of setAutoRenewSubscription, with an AutoRefillRequest instead of an
     * AutoRenewRequest.
     */
    @POST("set_auto_refill")
    Call<SetAutoRefillResponse> setAutoRefill(@Body AutoRefillRequest body);

    /**
     * Takes an AutoRenewRequest; compare setAutoRefill, which uses an AutoRefillRequest.
     */
    @POST("set_auto_renew_subscription")
    Call<SetAutoRenewResponse> setAutoRenewSubscription(@Body AutoRenewRequest body);

    /**
     * Write counterpart of getConcessions, using SetConcessionBody and SetConcessionResponse.
     */
    @POST("set_concession")
    Call<SetConcessionResponse> setConcession(@Body SetConcessionBody body);

    /**
     * Shares VerificationResponse with checkVerification; the body here is a
     * PhoneVerificationRequest.
     */
    @POST("start_verification")
    Call<VerificationResponse> startVerification(@Body PhoneVerificationRequest body);

    /**
     * Counterpart of estimatePassengerCountChange, taking a PlusOneCountChangeRequest.
     */
    @POST("update_passenger_count_change")
    Call<PassengerCountChangeUpdateResponse> updatePassengerCountChange(@Body PlusOneCountChangeRequest body);

    /**
     * The only call that takes an UpdatePersonaRequest.
     */
    @POST("update_persona")
    Call<UpdatePersonaResponse> updatePersona(@Body UpdatePersonaRequest body);

    /**
     * The only call with an UpdateRiderProfileRequest body.
     */
    @POST("update_profile")
    Call<UpdateProfileResponse> updateProfile(@Body UpdateRiderProfileRequest body);

    /**
     * The only call that takes a PromoCodeRequest.
     */
    @POST("use_promo_code")
    Call<UsePromoCodeResponse> usePromoCode(@Body PromoCodeRequest body);

    /**
     * The only call with an EmailRequest body.
     */
    @POST("validate_email_for_persona")
    Call<ValidateEmailForPersonaResponse> validateEmailForPersona(@Body EmailRequest body);

    /**
     * Its reply type differs from the type shared by bookRecurringPreScheduledRide and
     * editRecurringPreScheduledRide.
     */
    @POST("validate_recurring_pre_scheduled_ride")
    Call<ValidatePrescheduledRideResponse> validateRecurringPreScheduledRide(@Body PrescheduledRecurringSeriesRequest2 body);

    /**
     * Posts the card details, as the provider's XML request, to the payment provider's own URL.
     */
    @FormUrlEncoded
    @POST
    Call<String> requestCreditGuardPayment(@Url String apiUrl, @Field("paymentSession") String paymentSession,
                                           @Field("int_in") String request);
}
