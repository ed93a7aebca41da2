/*
 * Loads the rider account through an Rx Single and applies the result of account creation.
 * getAccount wraps a GetAccountRequest in AccountResponseSingle, which stores the response in the
 * location manager and emits it as an optional, turning API errors into an empty optional. The
 * work runs on the io scheduler and results arrive on the main thread, where the consumers pass
 * the response, or null after a thrown error, to the caller's callback.
 * handleCreateAccountResponse saves the new credentials, help info, photo and email, and passes
 * the user id to the enabled analytics frameworks.
 */
package via.rider.model.viewModel

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.leanplum.Leanplum
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import via.rider.ViaRiderApplication
import via.rider.activities.ViaRiderActivity
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.CreateAccountResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Optional
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.managers.PlatformConfigManager
import via.rider.model.MParticleLoginType
import via.rider.model.SerializableUserHelpInfo
import via.rider.model.SerializableUserPhoto
import via.rider.repository.CredentialsRepository
import via.rider.repository.LoginEmailRepository
import via.rider.repository.UserHelpInfoRepository
import via.rider.repository.UserPhotoRepository
import via.rider.tracking.MParticleTracker
import via.rider.analytics.preference.WavToggleEvent
import via.rider.util.MParticleIdentity
import via.rider.infra.interfaces.ActionCallback

class AccountViewModel : ViewModel() {

    /**
     * Builds the Single that sends the account request when subscribed; each subscription sends a
     * new request.
     */
    private fun getAccountSingle(
        whosAsking: WhoAmI?,
        cityId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger
    ): Single<Optional<GetAccountResponse>> {
        return Single.create(AccountResponseSingle(whosAsking, cityId, clientDetails, logger))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Suppresses the lint warning for the Disposable returned by subscribe, which is not kept.
     */
    @SuppressLint("CheckResult")
    fun getAccount(
        credentials: WhoAmI?,
        cityId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger,
        responseCallback: ActionCallback<GetAccountResponse?>
    ) {
        // Success goes to AccountResponseConsumer; a throwable raised while the request is set up
        // or sent goes to AccountErrorConsumer, which passes null.
        getAccountSingle(credentials, cityId, clientDetails, logger)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AccountResponseConsumer(logger, responseCallback),
                AccountErrorConsumer(logger, responseCallback))
    }

    /**
     * Applies a create-account response: account data is stored only when the response has a
     * WhoAmI, while the IDM login flag and the later steps run either way.
     */
    fun handleCreateAccountResponse(
        activity: ViaRiderActivity?,
        response: CreateAccountResponse?,
        credentialsRepository: CredentialsRepository,
        userHelpInfoRepository: UserHelpInfoRepository,
        loginEmailRepository: LoginEmailRepository,
        intent: Intent,
        logger: ViaLogger,
        userPhotoRepository: UserPhotoRepository
    ) {
        if (response?.whoAmI != null) {
            credentialsRepository.saveCredentials(
                response.whoAmI.id,
                response.whoAmI.authToken
            )
            val userHelpInfoId = response.whoAmI.id
            // A stored help info record is kept as it is; a new one starts with the waive
            // surcharge threshold flag set to false.
            var userHelpInfo: SerializableUserHelpInfo? =
                userHelpInfoRepository.getUserHelpInfoById(userHelpInfoId)
            if (userHelpInfo == null) {
                userHelpInfo = SerializableUserHelpInfo(response.whoAmI.id)
                userHelpInfo.isWaiveSurchargeThresholdShown = false
                userHelpInfoRepository.add(userHelpInfo)
            }
            val selectedUserImage = intent.getStringExtra("selected_image")
            // TextUtils.isEmpty is also true for null, so a missing extra stores no photo.
            if (!TextUtils.isEmpty(selectedUserImage)) {
                userPhotoRepository.add(
                    SerializableUserPhoto(
                        response.whoAmI.id, selectedUserImage
                    )
                )
            }
            if (PlatformConfigManager.FrameworksHelper.isAppsFlyerEnabled()) {
                AppsFlyerLib.getInstance().setCustomerUserId(response.whoAmI.id.toString())
            }
            // Logs in to mParticle as a signup from the signup info screen; the email may be null
            // when the account has no contact.
            MParticleIdentity.loginToMParticle(activity,
                MParticleLoginType.SIGNUP,
                response.riderAccount?.riderProfile?.contact?.email,
                response.whoAmI.id.toString(), "signup_info_screen")
            // The email is saved only when the response carries one.
            response.riderAccount?.riderProfile?.contact?.email?.let {
                loginEmailRepository.save(it)
            }
        }
        // Reads the IDM login extra, which is false when absent; this runs even without a WhoAmI.
        loginEmailRepository.setIsIdmLogin(intent.getBooleanExtra("is_idm_login_extra", false))
        if (PlatformConfigManager.FrameworksHelper.isLeanplumEnabled()) {
            if (response?.whoAmI != null) {
                Leanplum.setUserId(response.whoAmI.id.toString())
                logger.debug("onCreateAccountResponse() Leanplum.setUserId(${response.whoAmI.id})")
            }
            // The content refresh runs whenever Leanplum is enabled, even when no user id was set.
            Leanplum.forceContentUpdate()
        }
        if (PlatformConfigManager.FrameworksHelper.isFirebaseEnabled() && response?.whoAmI != null) {
            FirebaseAnalytics.getInstance(ViaRiderApplication.getInstance())
                .setUserId(response.whoAmI.id.toString())
            logger.debug("onCreateAccountResponse() FirebaseAnalytics.setUserId(${response.whoAmI.id})")
        }
        logger.debug("Signup: OnCreateAccountResponse, Start MapActivity")
        // A non-empty WAV message in the response is tracked as a WAV toggle event.
        if (!TextUtils.isEmpty(response!!.wavMessage)) {
            MParticleTracker.getInstance().trackAnalyticsLog(WavToggleEvent(true, true))
        }
        logger.debug("Signup: make async FTs request after adding PM")
    }

    /**
     * Adapts the callback-based GetAccountRequest to a Single; both listener paths end with
     * success, carrying either the account in an optional or an empty optional after an API error.
     */
    private class AccountResponseSingle(
        private val whosAsking: WhoAmI?,
        private val cityId: Long,
        private val clientDetails: ClientInfo,
        private val logger: ViaLogger
    ) : SingleOnSubscribe<Optional<GetAccountResponse>> {
        override fun subscribe(emitter: SingleEmitter<Optional<GetAccountResponse>>) {
            GetAccountRequest(whosAsking, cityId, clientDetails, false,
                object : ResponseListener<GetAccountResponse> {
                    override fun onResponse(getAccountResponse: GetAccountResponse) {
                        logger.debug("Got user account response")
                        // Stores the account in the location manager before emitting, so it is
                        // already set when the callback runs on the main thread.
                        RepositoriesContainer.getInstance().locationManager.setAccountResponse(
                            getAccountResponse)
                        // Emits only if the subscriber has not disposed.
                        if (!emitter.isDisposed) emitter.onSuccess(Optional.of(getAccountResponse))
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(error: APIError) {
                        logger.error("unable to get user account", error)
                        // API errors become an empty optional rather than an error signal, so they
                        // reach AccountResponseConsumer, not AccountErrorConsumer.
                        if (!emitter.isDisposed) emitter.onSuccess(Optional.empty())
                    }
                }
            ).send()
        }

    }

    /**
     * Logs a throwable from the Single and reports the failure to the callback as null.
     */
    private class AccountErrorConsumer(
        private val logger: ViaLogger,
        private val callback: ActionCallback<GetAccountResponse?>
    ) : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            logger.error("Unable to receive responses", throwable)
            callback.call(null)
        }
    }

    private class AccountResponseConsumer(
        private val logger: ViaLogger,
        private val callback: ActionCallback<GetAccountResponse?>
    ) : Consumer<Optional<GetAccountResponse>> {
        override fun accept(response: Optional<GetAccountResponse>) {
            logger.debug("Handle received responses")
            // Passes the unwrapped account to the caller's callback.
            callback.call(response.get())
        }
    }

}
