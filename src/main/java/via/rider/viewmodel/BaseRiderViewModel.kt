/*
 * Shared base for rider view models: it reads credentials, the city, client info and configuration
 * through the repository container it gets at construction. When credentials are missing, it posts
 * a "no_auth_credentials_action" UI action. A city change runs from fetchCity's response into
 * onCityChanged, which saves the city and then calls synchronizeCity. CitySynchronizer then
 * reports share configurations, account, service areas, feature toggles and rider configuration,
 * and each one is stored in its repository before the caller's optional listener hears of it.
 * Rider configuration errors either dispatch AuthErrorEvent or mark retries as exhausted. The
 * state helpers at the end run mappers against the current state and fall back to a default.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import app.viewmodel.BaseViewModel
import app.viewmodel.UiAction
import app.viewmodel.dialog.AlertDialogPayload
import via.rider.ViaRiderApplication
import via.rider.announcement.ConfirmDialogFragment as AlertDialogFragment
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.eventbus.EventBus
import via.rider.eventbus.GreenRobotEventBus
import via.rider.frontend.RiderFrontendConsts
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.GetCityRequest
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Supplier
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.util.CitySynchronizer
import via.rider.util.CitySynchronizer.CitySyncListener
import via.rider.util.LocationTracker
import via.rider.util.RiderLocationUtils
import via.statemachine.State
import via.statemachine.StateMachine
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.utils.ObjectUtils

/**
 * RelevantState is the state type that subclasses pass through to BaseViewModel's state mappers.
 */
abstract class BaseRiderViewModel<RelevantState : State<*>>(application: Application) :
    BaseViewModel<RelevantState>(application) {
    companion object {
        private val logger = ViaLogger.getLogger(BaseRiderViewModel::class.java)
    }

    /**
     * Only the class can assign this, and it does so once in init, so subclasses share the
     * container instance in use when they are built.
     */
    lateinit var repositoriesContainer: RepositoriesContainer
        private set

    init {
        repositoriesContainer = RepositoriesContainer.getInstance()
    }

    /**
     * Builds the confirmation dialog fragment with text resolved against the application's
     * localized resources, so the payload's strings follow the app locale rather than the view
     * model's context.
     */
    protected override fun createAlertDialog(
        alertDialogPayload: AlertDialogPayload,
        onPositiveClickListener: DialogInterface.OnClickListener,
        onNegativeClickListener: DialogInterface.OnClickListener
    ): Any = ViaRiderApplication.getInstance().let { viaRiderApplication ->
        val resources = viaRiderApplication.localizedResources
        AlertDialogFragment.newBuilder().apply {
            setTitle(alertDialogPayload.title(resources))
            setMessage(alertDialogPayload.message(resources))
            setCancelable(alertDialogPayload.isCancelable)
            setNegativeText(alertDialogPayload.negativeText(resources))
            setPositiveText(alertDialogPayload.positiveText(resources))
            setPositiveListener(onPositiveClickListener)
            setNegativeListener(onNegativeClickListener)
        }.build()
    }

    /**
     * Calls back only when credentials exist; otherwise the callback is never invoked and the UI
     * is told to handle missing authentication.
     */
    fun fetchCredentials(callback: ActionCallback<WhoAmI?>) {
        val credentialsOptional = repositoriesContainer.credentialsRepository.credentials
        if (credentialsOptional.isPresent) {
            callback.call(credentialsOptional.get())
        } else {
            postAction(UiAction<Any>("no_auth_credentials_action"))
        }
    }

    /**
     * Same as fetchCredentials, but takes a Kotlin lambda with a non-null WhoAmI instead of an
     * ActionCallback.
     */
    fun withCredentials(callback: (WhoAmI) -> Unit) {
        val credentialsOptional = repositoriesContainer.credentialsRepository.credentials
        if (credentialsOptional.isPresent) {
            callback(credentialsOptional.get())
        } else {
            postAction(UiAction<Any>("no_auth_credentials_action"))
        }
    }

    override fun handleStatePayload(baseState: State<*>?) {
        super.handleStatePayload(baseState)
    }

    /**
     * The city is saved before synchronizing, so anything that reads the city repository during
     * synchronization already sees the new city.
     */
    fun onCityChanged(
        currentCityId: Long,
        newCityInfo: CityInfo,
        isAuthorizationFlow: Boolean,
        latLng: LatLng?
    ) {
        repositoriesContainer.cityRepository.saveCity(newCityInfo)
        synchronizeCity(
            currentCityId,
            newCityInfo.cityId,
            isAuthorizationFlow,
            repositoriesContainer.riderConfigurationRepository.isMenuExists,
            latLng
        )
    }

    /**
     * Sends the city lookup with the stored city id, client info and credentials. If credentials
     * are missing, reading them posts the no-credentials action and the request carries null.
     */
    fun fetchCity(
        latLng: LatLng?,
        responseListener: ResponseListener<GetCityResponse>?,
        errorListener: ErrorListener?,
        isAuthorizationFlow: Boolean
    ) {
        GetCityRequest(
            latLng, cityId, clientInfo, credentials, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS,
            object : ResponseListener<GetCityResponse?> {
                override fun onResponse(response: GetCityResponse?) {
                    // The response is asserted non-null before its city info is taken.
                    val cityInfo: CityInfo = response!!.cityInfo
                    // At this point cityId still returns the previously saved city, because
                    // saveCity runs only inside onCityChanged, so it is passed as the current id
                    // next to the new city.
                    onCityChanged(cityId, cityInfo, isAuthorizationFlow, latLng)
                    // The caller hears of the response only after the new city has been saved and
                    // synchronization has started.
                    responseListener?.onResponse(response)
                }
            }, errorListener
        ).send()
    }

    /**
     * Wraps the optional listener so that every callback first updates the matching repository and
     * only then forwards to the listener.
     */
    fun synchronizeCity(
        currentCityId: Long,
        newCityId: Long,
        isAuthorizationFlow: Boolean,
        isMenuExists: Boolean,
        latLng: LatLng?,
        listener: CitySyncListener? = null
    ) {
        CitySynchronizer.syncCity(
            credentials,
            clientInfo,
            currentCityId,
            newCityId,
            object : CitySyncListener {
                override fun onShareConfigurationsReceived(response: GetShareConfigurationsResponse) {
                    repositoriesContainer.shareConfigurationRepository.save(response)
                    listener?.onShareConfigurationsReceived(response)
                }

                override fun onAccountReceived(response: GetAccountResponse) {
                    repositoriesContainer.locationManager.setAccountResponse(response)
                    // The account is also posted as a sticky event on the bus from appConfig,
                    // besides going to the location manager.
                    appConfig.postSticky(response)
                    listener?.onAccountReceived(response)
                }

                override fun onServiceAreasReceived(response: ServiceAreaResponse) {
                    repositoriesContainer.polygonsRepository.updateServiceAreasResponse(response)
                    listener?.onServiceAreasReceived(response)
                }

                override fun onFeatureTogglesReceived(response: FeatureTogglesResponse) {
                    repositoriesContainer.featureToggleRepository.save(response)
                    listener?.onFeatureTogglesReceived(response)
                }

                override fun onRiderConfigurationReceived(response: GetRiderConfigurationResponse) {
                    saveRiderConfiguration(response)
                    listener?.onRiderConfigurationReceived(response)
                }

                override fun onError(error: APIError) {
                    // Errors go through the same handling as rider configuration errors before the
                    // listener sees them.
                    onRiderConfigurationError(error)
                    listener?.onError(error)
                }
            }, isMenuExists, isAuthorizationFlow, latLng, null
        )
    }

    /**
     * When the application isn't a ViaRiderApplication, each read returns a newly created
     * GreenRobotEventBus, so posts made through it aren't shared between reads.
     */
    val appConfig: EventBus
        get() {
            val application: Application? = getApplication<Application>()
            return ((application as? ViaRiderApplication)?.getEventBus() ?: GreenRobotEventBus())
        }

    /**
     * Read from the city repository on every access; subclasses may override it.
     */
    open val cityId: Long
        get() {
            val city: CityInfo = repositoriesContainer.cityRepository.city
            return city.cityId
        }

    /**
     * The order matters: the configuration is saved before the repository is told it arrived, so
     * whatever reacts to onConfigurationReceived can read the new data; the location manager gets
     * it last.
     */
    fun saveRiderConfiguration(response: GetRiderConfigurationResponse) {
        val riderConfigurationRepository = repositoriesContainer.riderConfigurationRepository
        riderConfigurationRepository.save(response)
        riderConfigurationRepository.onConfigurationReceived()
        repositoriesContainer.locationManager.setRiderConfigurationResponse(
            response
        )
    }

    /**
     * An AuthError always dispatches AuthErrorEvent. Other errors notify the repository only once
     * their retries are finished; before that they are just logged.
     */
    fun onRiderConfigurationError(apiError: APIError) {
        logger.error("getRiderConfiguration onErrorResponse: " + apiError.message)

        if (apiError is AuthError) {
            dispatchEventWithPayload(AuthErrorEvent::class.java, apiError)
        } else if (apiError.isFinishedRetries) {
            repositoriesContainer.riderConfigurationRepository.onAllRetriesFailed()
        }
    }

    /**
     * Every read that finds no credentials posts the no-credentials UI action again, so repeated
     * reads can post it repeatedly; callers get null in that case.
     */
    val credentials: WhoAmI?
        get() {
            val credentialsOpt = repositoriesContainer.credentialsRepository.credentials


            if (!credentialsOpt.isPresent) {
                postAction(UiAction<Any>("no_auth_credentials_action"))
                return null
            }

            return credentialsOpt.get()
        }

    /**
     * Combines the shared LocationTracker with the saved city to produce a location.
     */
    val currentLocation: LatLng
        get() = RiderLocationUtils.getLatLng(LocationTracker.getInstance(),
            repositoriesContainer.cityRepository.city)

    /**
     * Rebuilt by the location helper on every access rather than cached.
     */
    open val clientInfo: ClientInfo
        get() = repositoriesContainer.locationHelper.buildClientInfo()

    /**
     * Wraps the resolver in SupplierWrapper for ObjectUtils.resolveOrElse. A null result is
     * replaced by other, so a null is returned only when other itself is null.
     */
    protected fun <T> resolveOrDefault(resolver: Supplier<T>, other: T): T {
        val resolved = ObjectUtils.resolveOrElse(
            SupplierWrapper(
                resolver
            ), other
        )
        return if (resolved != null) resolved else other
    }

    /**
     * Result of an activity the screen started. Returns true when the result was consumed; by
     * default nothing is handled.
     */
    open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /**
     * Request codes of the activity results this view model handles in handleActivityResult.
     */
    open fun getRequestCodes(): List<Int> = emptyList()

    /**
     * Function form of the stateMachine property.
     */
    fun stateMachine(): StateMachine = stateMachine

    /**
     * The mapper's value if the current state is of one of the classes, otherwise the default.
     */
    fun <R> ifStateOfAnyReturnOrElse(
        stateClasses: List<Class<*>>,
        mapper: BaseViewModel.StateMapper<RelevantState, R>,
        defaultValue: R
    ): R = resolveAnyStateOrDefault(stateClasses, mapper, defaultValue)

    /**
     * The mapper's value if the current state is of one of the included classes and of none of
     * the excluded ones, otherwise the default.
     */
    fun <R> ifStateOfAnyAndIsNotReturnOrElse(
        includedStateClasses: List<Class<*>>,
        excludedStateClasses: List<Class<*>>,
        mapper: BaseViewModel.StateMapper<RelevantState, R>,
        defaultValue: R
    ): R = resolveProtectedMatchOrDefault(includedStateClasses, excludedStateClasses, mapper, defaultValue)

    /**
     * The mapper's value if the current state is of the class and of none of the excluded
     * classes, otherwise the default.
     */
    fun <S, R> ifStateIsAndIsNotOfReturnOrElse(
        stateClass: Class<S>,
        excludedStateClasses: List<Class<*>>,
        mapper: BaseViewModel.StateMapper<S, R>,
        defaultValue: R
    ): R = if (excludedStateClasses.any { it.isInstance(currentState) }) defaultValue
    else ifStateReturnOrElse(stateClass, mapper, defaultValue)

    /**
     * The mapper's value if the current state implements the interface, otherwise the default.
     */
    fun <I, R> ifInterfaceReturnOrElse(
        stateInterface: Class<I>,
        mapper: BaseViewModel.StateInterfaceMapper<I, R>,
        defaultValue: R
    ): R = resolveInterfaceOrDefault(stateInterface, mapper, defaultValue)
}
