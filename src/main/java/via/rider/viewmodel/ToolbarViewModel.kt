/*
 * Backs the rider toolbar: its getters turn the state machine's current trip state and repository
 * data (badge counts, account WAV info, billing, kiosk mode, app configuration) into View
 * visibility flags, an icon and a TalkBack string for binding. Click handlers turn toolbar taps
 * into state-machine events or posted UI actions, and onStateChanged reacts to the states the
 * machine enters, showing the WAV confirmation dialog, sending the WAV profile update, or acting
 * on a payment-view payload. A CHANGE_PROFILES payload with PENDING status starts the persona
 * request, whose reply comes back as events; SUCCESS sets a flag that consumePersonaChangeSuccess
 * reports once. Inbox count events, non-null account updates and the two handled activity results
 * call notifyStateListeners so bound values are read again. The registrations made in init are
 * undone in onCleared.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.annotation.DrawableRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.viewmodel.BaseViewModel
import app.viewmodel.UiAction

import hall.georgia.R

import via.rider.ViaRiderApplication
import via.rider.activities.profileupdate.ProfileUpdateListener
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.announcement.ConfirmDialogFragment
import via.rider.locator.RepositoryProvider
import via.rider.callbacks.PaymentViewPayloadProvider
import via.rider.eventbus.event.InboxCountChangeEvent
import via.rider.frontend.RiderFrontendConsts
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.FeatureTogglesRequest
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.ObjectUtils
import via.rider.managers.PlatformConfigManager
import via.rider.repository.ProfilesRepository
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.LegacyState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.util.AnnouncementHandler
import via.rider.util.ClientInfoFactory
import via.rider.util.ProfileUtils
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

class ToolbarViewModel(application: Application) : BaseRiderViewModel<BaseRiderTripState<*>>(application) {

	/**
	 * Set only on a SUCCESS persona status and cleared by consumePersonaChangeSuccess, so each
	 * success is reported to one caller.
	 */
	private var personaChangeSucceeded = false
	/**
	 * Holds the exact observer passed to observeAccount so onCleared can remove that instance;
	 * stays null if observeAccountResponse skipped registration.
	 */
	private var accountObserver: Observer<GetAccountResponse?>? = null

	init {
		// Paired with appConfig.unregister in onCleared.
		appConfig.register(this)

		observeAccountResponse()
	}

	val ridesOrInboxVisibility: Int
		get() {
			// Either badge source is enough: 0 prescheduled rides and 2 inbox messages gives
			// VISIBLE; only both at 0 gives GONE.
			val ridesCount = RepositoryProvider.getInstance().menuBadgeRepository.prescheduledRidesCount

			return if (ridesCount > 0 || RepositoryProvider.getInstance().menuBadgeRepository.inboxMessagesCount > 0) View.VISIBLE else View.GONE
		}

	/**
	 * VISIBLE when the helper matches the current state against ProposalState with the two
	 * accepting-preschedule states as its second list; GONE in any other case.
	 */
	val prescheduleProposalVisibility: Int
		get() = resolveProtectedMatchOrDefault(
			listOf(ProposalState::class.java),
			listOf(
				RequestingImmediateAcceptPrescheduleProposalState::class.java,
				RequestingAcceptPrescheduleProposalState::class.java
			),
			BaseViewModel.StateMapper<BaseRiderTripState<*>, Int> { View.VISIBLE },
			View.GONE
		)

	/**
	 * Checked in order: a ProposalState gives GONE, else a SetOnMapInterface state gives GONE,
	 * else one of the four manual-selection states gives GONE, else VISIBLE. Outside ProposalState
	 * this is the opposite of setOnMapVisibility.
	 */
	val manualSelectionVisibility: Int
		get() = resolveCurrentStateClass(
			ProposalState::class.java,
			BaseViewModel.StateMapper<ProposalState<*>, Int> { View.GONE },
			resolveInterfaceOrDefault(
				SetOnMapInterface::class.java,
				BaseViewModel.StateInterfaceMapper<SetOnMapInterface<*>, Int> { View.GONE },
				resolveAnyStateOrDefault(
					listOf(
						ShowManualSelectionOriginState::class.java,
						ShowManualSelectionDestinationState::class.java,
						RequestingManualSelectionOriginPolygonState::class.java,
						RequestingManualSelectionDestinationPolygonState::class.java
					),
					BaseViewModel.StateMapper<IdleState<*>, Int> { View.GONE },
					View.VISIBLE
				)
			)
		)

	/**
	 * VISIBLE for a SetOnMapInterface state or any of the four manual-selection states, GONE
	 * otherwise, so the set-on-map and manual-selection toolbars swap places.
	 */
	val setOnMapVisibility: Int
		get() = resolveInterfaceOrDefault(
			SetOnMapInterface::class.java,
			BaseViewModel.StateInterfaceMapper<SetOnMapInterface<*>, Int> { View.VISIBLE },
			resolveAnyStateOrDefault(
				listOf(
					ShowManualSelectionOriginState::class.java,
					ShowManualSelectionDestinationState::class.java,
					RequestingManualSelectionOriginPolygonState::class.java,
					RequestingManualSelectionDestinationPolygonState::class.java
				),
				BaseViewModel.StateMapper<IdleState<*>, Int> { View.VISIBLE },
				View.GONE
			)
		)

	// Without a current account response, falls back to the stored one.
	private val wavInfo: WavInfo?
		get() {
			// Null here is read by the getters below as no WAV info: empty description, disabled
			// icon and hidden map toggle.
			val accountResponse = repositoriesContainer.locationManager.accountResponse
			return if (accountResponse == null) ObjectUtils.resolveOrNull {
				repositoriesContainer.locationManager.accountRepository.accountResponse?.wavInfo
			} else accountResponse.wavInfo
		}

	/**
	 * Shown only while kiosk mode is on.
	 */
	val featureFlagVisibility: Int
		get() = if (PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()) View.VISIBLE else View.GONE

	/**
	 * True only when the payload carries a PaymentViewPayload whose status is SENT; any other
	 * payload type, a null PaymentViewPayload or another status give false.
	 */
	val isPersonaChangeSent: Boolean
		get() = if (currentState!!.payload is PaymentViewPayloadProvider) {
			val paymentViewPayload = (currentState!!.payload as PaymentViewPayloadProvider).paymentViewPayload
			paymentViewPayload != null && paymentViewPayload.personaChangeStatus == PaymentViewPayload.PersonaChangeStatus.SENT
		} else false

	val subServiceVisibility: Int
		get() = subServiceVisibilityValue

	/**
	 * compareValues ranks null below any number, so a missing sub-service list counts as at most
	 * one. With billing, 0 or 1 active sub-services give VISIBLE and 2 give GONE; without billing
	 * it is always GONE.
	 */
	val subServiceVisibilityValue: Int
		get() {
			val activeSubServices = repositoriesContainer.accountResponseRepository.accountResponse?.activeSubServices
			return if (compareValues(activeSubServices?.size, 1) <= 0 && PlatformConfigManager.BillingHelper.hasBilling()) View.VISIBLE else View.GONE
		}

	/**
	 * Hidden while the current state is a LegacyState and shown in every other state.
	 */
	val legacyVisibility: Int
		get() = resolveCurrentStateClass(
			LegacyState::class.java,
			BaseViewModel.StateMapper<LegacyState<*>, Int> { View.GONE },
			View.VISIBLE
		)

	val wavContentDescription: String
		get() {
			val wavInfo = wavInfo
			// The wording describes the action a tap performs: when WAV is already on it uses the
			// turn-off string, with wavTitle formatted in. Without WAV info the result is an empty
			// string.
			return wavInfo?.let {
				val resourceId =
					if (wavInfo.isWav) R.string.talkback_turn_off_wav else R.string.talkback_turn_on_wav
				ViaRiderApplication.getInstance().localizedResources.getString(resourceId, wavInfo.wavTitle)
			} ?: ""
		}

	/**
	 * Only an IdleState can return true, and only when WAV info exists and the app configuration
	 * asks for the toggle on the map; false is resolveOrElse's fallback. The Boolean is then
	 * mapped to VISIBLE or GONE, so any non-idle state hides the toggle.
	 */
	val wavToggleMapVisibility: Int
		get() = resolveCurrentStateClass(
			IdleState::class.java,
			object : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
				override fun apply(baseState: IdleState<*>): Boolean {
					val wavInfo = wavInfo
					return wavInfo != null && ObjectUtils.resolveOrElse(
						{
							repositoriesContainer.riderConfigurationRepository.appConfigurationMap!!.shouldDisplayWavToggleInMap()
						},
						false
					)!!
				}
			}, false
		).let {
			when (it) {
				true -> View.VISIBLE
				false -> View.GONE
			}
		}

	val wavToggleIcon: Int
		@DrawableRes
		get() {
			val wavInfo = wavInfo
			// The enabled icon needs both WAV info and isWav true; missing info shows the disabled
			// icon.
			@DrawableRes val drawableId =
				if (wavInfo != null && wavInfo.isWav) R.drawable.ic_wav_toggle_enabled else R.drawable.ic_wav_toggle_disabled
			return drawableId
		}

	/**
	 * False in the four WAV-requesting states, true in every other state: the toolbar binding
	 * uses it as the WAV icon's clickable flag.
	 */
	val isWavToggleRequesting: Boolean
		get() =
			resolveAnyStateOrDefault(
				listOf(
					RequestingWavToggleInOriginState::class.java,
					RequestingWavToggleInDestinationState::class.java,
					RequestingWavToggleInSetOnMapOriginState::class.java,
					RequestingWavToggleInSetOnMapDestinationState::class.java
				),
				BaseViewModel.StateMapper<IdleState<*>, Boolean> { false },
				true
			)

	fun onCancelProposalClick(view: View) {
		// PrescheduleState is tested first, so a state that is both dispatches the preschedule
		// cancel event; in neither state nothing is dispatched.
		if (currentState is PrescheduleState<*>) {
			dispatchEvent(ClickCancelPrescheduleProposalButtonEvent::class.java)
		} else if (currentState is ProposalState<*>) {
			dispatchEvent(ClickCancelProposalButtonEvent::class.java)
		}
	}

	fun onBackClick(view: View) {
		dispatchEvent(ClickActivityBackButtonEvent::class.java)
	}

	fun onDrawerToggleClick(view: View) {
		// Handled by the activity through the posted action; no state-machine event is sent.
		postAction(UiAction<Any?>("activity_toggle_drawer_action"))
	}

	fun onPaymentMethodClick() {
		stateMachine.dispatch(Event.Builder(PaymentMethodClickedEvent::class.java))
	}

	fun onProfileSwitcherClick() {
		stateMachine.dispatch(Event.Builder(ProfileSwitcherClickedEvent::class.java))
	}

	fun onWavButtonClick(view: View) {
		dispatchEvent(ClickToolbarWavButtonEvent::class.java)
	}

	/**
	 * Inside withCredentials it gathers the active and next persona, the city id and client info,
	 * sends the change, and routes the reply and the error to the two handlers below, which turn
	 * them into state-machine events.
	 */
	private fun requestPersonaChange(accessFromScreenEnum: AccessFromScreenEnum?) {
		withCredentials { whoAmI: WhoAmI ->
			val activePersona = ProfileUtils.getActivePersona()
			val nextPersona = ProfileUtils.getNextPersona()
			val repository = ProfilesRepository()
			val cityId = repositoriesContainer.cityRepository.city.cityId!!
			val clientInfo = ClientInfoFactory(getApplication<Application>()).buildClientInfo()

			repository.changePersona(
				whoAmI,
				cityId,
				clientInfo,
				activePersona,
				nextPersona,
				accessFromScreenEnum!!,
				object : ResponseListener<ChoosePersonaResponse> {
					override fun onResponse(response: ChoosePersonaResponse) {
						handlePersonaChangeResponse(response)
					}
				},
				object : ErrorListener {
					override fun onErrorResponse(error: APIError) {
						handlePersonaChangeError(error)
					}
				}
			)
		}
		// Dispatched after the withCredentials call, outside its lambda, so it does not wait for
		// the persona reply.
		stateMachine.dispatch(Event.Builder(ChangePersonaRequestSent::class.java))
	}

	/**
	 * Read-and-reset: after one SUCCESS the first call returns true and later calls return false
	 * until another SUCCESS arrives.
	 */
	fun consumePersonaChangeSuccess(): Boolean {
		val result = personaChangeSucceeded
		if (result) {
			personaChangeSucceeded = false
		}
		return result
	}

	val isInProposal: Boolean
		get() = currentState is ProposalState<*>

	/**
	 * Unregisters the subscription and removes the account observer made in init so the cleared
	 * view model no longer receives events.
	 */
	override fun onCleared() {
		super.onCleared()
		appConfig.unregister(this)
		accountObserver?.let { repositoriesContainer.locationManager.removeAccountObserver(it) }
	}

	@Subscribe(threadMode = ThreadMode.MAIN, priority = Int.MIN_VALUE)
	fun onInboxCountChange(countEvent: InboxCountChangeEvent?) {
		// Only asks bindings to re-read values such as ridesOrInboxVisibility. Int.MIN_VALUE is
		// the lowest EventBus priority, so higher-priority subscribers to this event are served
		// first.
		notifyStateListeners()
	}

	override fun onStateChanged(
		newState: State<*>,
		previousState: State<*>?,
		stateChangeType: SpecificStateChangeListener.StateChangeType
	) {
		// The base class runs first; the AuthErrorState return below then skips all WAV and
		// payment handling for that transition.
		super.onStateChanged(newState, previousState, stateChangeType)
		if (isCurrentStateEntered(AuthErrorState::class.java)) {
			val authErrorState = currentState as AuthErrorState
			logger.info("We got an Auth Error. Let TripGlobalViewModel handle it")
			return
		}

		if (isCurrentStateEntered(WavToggleConfirmationDialogState::class.java)) {
			// A new dialog is built on each entry; OK and Cancel only dispatch the positive or
			// negative confirmation event, leaving the next step to the state machine.
			val confirmDialogFragment = ConfirmDialogFragment.newBuilder()
				.setCancelable(true)
				.setMessage(
					ViaRiderApplication.getInstance().localizedResources.getString(R.string.wav_toggle_confirmation_text)
				)
				.setPositiveText(
					ViaRiderApplication.getInstance().localizedResources.getString(
						R.string.ok
					)
				)
				.setPositiveListener(object : DialogInterface.OnClickListener {
					override fun onClick(di: DialogInterface, i: Int) {
						dispatchEvent(ClickPositiveWavConfirmationEvent::class.java)
					}
				})
				.setNegativeText(
					ViaRiderApplication.getInstance().localizedResources.getString(
						R.string.cancel
					)
				)
				.setNegativeListener(object : DialogInterface.OnClickListener {
					override fun onClick(di: DialogInterface, i: Int) {
						dispatchEvent(ClickNegativeWavConfirmationEvent::class.java)
					}
				})
				.build()

			postAction(UiAction("show_api_error_action", confirmDialogFragment))
		} else if (isCurrentStateEntered(RequestingWavToggleInOriginState::class.java)
			|| isCurrentStateEntered(RequestingWavToggleInDestinationState::class.java)
			|| isCurrentStateEntered(RequestingWavToggleInSetOnMapOriginState::class.java)
			|| isCurrentStateEntered(RequestingWavToggleInSetOnMapDestinationState::class.java)) {
			// Any of the four WAV-requesting states starts the profile update.
			updateWavToggle()
		}

		// Runs on every transition that passed the auth check, including ones that also took a WAV
		// branch above.
		if (newState.payload is PaymentViewPayloadProvider) {
			val paymentViewPayload = (newState.payload as PaymentViewPayloadProvider).paymentViewPayload
			if (paymentViewPayload != null) {
				when (paymentViewPayload.paymentViewAction) {
					PaymentViewPayload.PaymentViewAction.OPEN_PAYMENT -> {
						val accessFromScreenEnum = paymentViewPayload.accessFromScreenEnum
						// The access screen travels with the action so the payment screen knows
						// where it was opened from.
						postAction(UiAction("activity_open_payment_methods", accessFromScreenEnum))
					}
					PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES -> {
						val accessFromScreenEnum = paymentViewPayload.accessFromScreenEnum
						val personaChangeStatus = paymentViewPayload.personaChangeStatus
						// Only PENDING and SUCCESS lead to work, as handlePersonaChangeStatus
						// shows.
						handlePersonaChangeStatus(accessFromScreenEnum, personaChangeStatus)
					}
					else -> {
					}
				}
			}
		}
	}

	private fun handlePersonaChangeStatus(
		accessFromScreen: AccessFromScreenEnum?,
		personaChangeStatus: PaymentViewPayload.PersonaChangeStatus?
	) {
		// PENDING sends the request and SUCCESS raises the flag; SENT, null and any other status
		// do nothing.
		when (personaChangeStatus) {
			PaymentViewPayload.PersonaChangeStatus.PENDING -> requestPersonaChange(accessFromScreen)
			PaymentViewPayload.PersonaChangeStatus.SUCCESS -> {
				personaChangeSucceeded = true
			}
			else -> {
			}
		}
	}

	// Request codes whose results are handled in handleActivityResult.
	override fun getRequestCodes(): List<Int> = listOf(
		3124,
		12
	)

	override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
		// Both codes only refresh the bound values.
		when (requestCode) {
			3124 -> notifyStateListeners()
			12 -> notifyStateListeners()
		}
		// Returns false for every request code, including the two it handles.
		return false
	}

	/**
	 * Observes with the process lifecycle owner, so updates keep arriving, not just while a screen
	 * is shown, until onCleared removes the observer.
	 */
	private fun observeAccountResponse() {
		// When the location manager is missing no observer is registered and accountObserver stays
		// null.
		if (repositoriesContainer != null && repositoriesContainer.locationManager != null) {
			this.repositoriesContainer.locationManager.observeAccount(
				ProcessLifecycleOwner.get(),
				Observer<GetAccountResponse?> { accountResponse ->
					if (accountResponse != null) {
						notifyStateListeners()
					}
				}.also { accountObserver = it })
		}
	}

	private fun handlePersonaChangeError(error: APIError) {
		// Auth failures become AuthErrorEvent with the error as payload; any other failure becomes
		// ChangePersonaErrorEvent carrying the error.
		if (error is AuthError) {
			dispatchEventWithPayload(AuthErrorEvent::class.java, error)
		} else {
			stateMachine.dispatch(Event.Builder(ChangePersonaErrorEvent::class.java).setPayload(error))
		}
	}

	private fun handlePersonaChangeResponse(response: ChoosePersonaResponse) {
		stateMachine.dispatch(
			Event.Builder(PersonaChangeResponseEvent::class.java).setPayload(response)
		)
	}

	/**
	 * Chains three requests: a profile update with WAV flipped, then a fresh account fetch, then a
	 * feature-toggles fetch. Only after the last reply are the account and toggles stored and the
	 * success event and message dialog emitted; each step's failure ends the chain with an auth or
	 * WAV error event.
	 */
	private fun updateWavToggle() {
		val riderAccount = repositoriesContainer.locationManager.accountResponse!!.getRiderAccount()
		val riderProfile = riderAccount.getRiderProfile()
		// Sets the opposite of the current value: with isWav true the profile is sent with
		// wavRequired false.
		riderProfile.setWavRequired(!wavInfo!!.isWav)
		ProfileUtils.sendProfileRequestWithClient(
			credentials,
			cityId,
			clientInfo,
			riderProfile,
			object : ProfileUpdateListener {
				override fun onUpdateSuccess(updateProfileResponse: UpdateProfileResponse) {
					logger.debug("WAVToggle: state changed")
					GetAccountRequest(credentials, cityId, clientInfo, false,
						object : ResponseListener<GetAccountResponse> {
							override fun onResponse(getAccountResponse: GetAccountResponse) {
								FeatureTogglesRequest(credentials, cityId, clientInfo,
									RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
									object : ResponseListener<FeatureTogglesResponse?> {
										override fun onResponse(featureTogglesResponse: FeatureTogglesResponse?) {
											// Stored before the event is dispatched, so handlers
											// and getters reading wavInfo already see the updated
											// account.
											repositoriesContainer.locationManager.accountResponse =
												getAccountResponse
											repositoriesContainer.featureToggleRepository.save(featureTogglesResponse!!)
											dispatchEventWithPayload(
												WavToggleUpdateResponseEvent::class.java,
												getAccountResponse
											)
											// The dialog shows the profile-update response message
											// and has only an OK button with no listener.
											postAction(
												UiAction(
													"show_api_error_action",
													ConfirmDialogFragment.newBuilder()
														.setCancelable(true)
														.setMessage(updateProfileResponse.getMessage())
														.setPositiveText(
															ViaRiderApplication.getInstance().localizedResources.getString(
																R.string.ok
															)
														)
														.build()
												)
											)
										}
									},
									object : ErrorListener {
										override fun onErrorResponse(error: APIError) {
											// The fetched account is stored even when the toggles
											// request fails, so the WAV state reflects the update
											// while the feature toggles are not saved.
											repositoriesContainer.locationManager.accountResponse =
												getAccountResponse
											if (error is AuthError) {
												dispatchEventWithPayload(
													AuthErrorEvent::class.java,
													error
												)
											} else {
												dispatchEvent(WavToggleUpdateErrorEvent::class.java)
											}
										}
									}
								).setFailureInvestigation(
									RequestFailureInvestigation(
										javaClass,
										"requestFeatureToggles"
									)
								).send()
							}
						},
						object : ErrorListener {
							// On this path no account is stored, so wavInfo keeps returning the
							// pre-update value.
							override fun onErrorResponse(error: APIError) {
								if (error is AuthError) {
									dispatchEventWithPayload(
										AuthErrorEvent::class.java,
										error
									)
								} else {
									dispatchEvent(WavToggleUpdateErrorEvent::class.java)
								}
							}
						}).setFailureInvestigation(
						RequestFailureInvestigation(
							javaClass,
							"WavToggle: onCheckedChanged, success"
						)
					).send()
				}

				// Four outcomes: auth errors dispatch AuthErrorEvent at once; an error with
				// announcement content or a frontend error message shows a dialog and dispatches
				// the WAV error event only when its button is pressed; anything else dispatches
				// that event at once.
				override fun onError(error: APIError) {
					val confirmDialog: ConfirmDialogFragment
					logger.error("WAVToggle: can't change state", error)
					if (error is AuthError) {
						dispatchEventWithPayload(AuthErrorEvent::class.java, error)
					} else if (AnnouncementHandler.hasContent(error.announcement)) {
						var buttonLabel = ViaRiderApplication.getInstance().localizedResources.getString(R.string.ok)
						if (error.announcement.buttons != null && !error.announcement.buttons!!
								.isEmpty()
						) {
							// Every DISMISS button overwrites the label, so the last one wins;
							// with none, the localized OK text stays.
							for (button in error.announcement.buttons!!) {
								if (AnnouncementButtonAction.DISMISS === button.action) {
									buttonLabel = button.label
								}
							}
						}
						confirmDialog = ConfirmDialogFragment.newBuilder()
							.setCancelable(true)
							.setMessage(error.announcement.body)
							.setPositiveText(buttonLabel)
							.setPositiveListener(object : DialogInterface.OnClickListener {
								override fun onClick(di: DialogInterface, i: Int) {
									dispatchEventWithPayload(
										WavToggleUpdateErrorEvent::class.java,
										error
									)
								}
							})
							.build()
						postAction(UiAction("show_api_error_action", confirmDialog))
					} else if (!TextUtils.isEmpty(error.frontendError)) {
						confirmDialog = ConfirmDialogFragment.newBuilder()
							.setCancelable(true)
							.setMessage(error.frontendError)
							.setPositiveText(
								ViaRiderApplication.getInstance().localizedResources.getString(
									R.string.ok
								)
							)
							.setPositiveListener(object : DialogInterface.OnClickListener {
								override fun onClick(di: DialogInterface, i: Int) {
									dispatchEventWithPayload(
										WavToggleUpdateErrorEvent::class.java,
										error
									)
								}
							})
							.build()
						postAction(UiAction("show_api_error_action", confirmDialog))
					} else {
						dispatchEventWithPayload(WavToggleUpdateErrorEvent::class.java, error)
					}
				}
			}
		)
	}

	companion object {
		/**
		 * One logger shared by every instance of this view model.
		 */
		private val logger = ViaLogger.getLogger(ToolbarViewModel::class.java)
	}
}
