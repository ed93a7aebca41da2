/*
 * Loads a rider's concession list, toggles single concessions and the wheelchair-accessible (wav)
 * setting, and exposes one observable result for a screen to watch. Load and toggle requests both
 * feed the same MediatorLiveData, and each status they report is turned into a Resource built
 * around the last cached response. Successful responses go through handleConcessionsResponse,
 * which puts a synthetic wav entry with id "-1" built from wavInfo at the top of the list, logs an
 * impression and caches the response. The wav setting itself is changed through a profile update
 * followed by an account reload, whose callback refreshes wavInfo. Call setWavInfo and
 * setImpressionSource before loading, so that the inserted entry and the analytics carry their
 * values.
 */
package via.rider.model.viewModel.concessions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.analytics.logs.concessions.ConcessionListImpressionAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsLog
import via.rider.components.ticket.GetConcessionRepository
import via.rider.components.ticket.SetConcessionRepository
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.entity.rider.concessions.ConcessionDetails
import via.rider.frontend.entity.rider.concessions.ConcessionInputField
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.request.UpdateProfilePhoneRequest
import via.rider.frontend.response.BaseConcessionsResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.tracking.MParticleTracker
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.util.concession.ConcessionUtils

class ConcessionsViewModel(application: Application) : AndroidViewModel(application) {
    private val concessionsFetcher = GetConcessionRepository()
    private val setConcessionFetcher = SetConcessionRepository()
    /**
     * This is the single stream for both loads and toggles. Each call to loadConcessions or
     * setConcession adds one more source, and this class never removes a source.
     */
    private val concessionsResult = MediatorLiveData<Resource<BaseConcessionsResponse>>()
    /**
     * Holds the last response after handleConcessionsResponse has run. It is attached to loading
     * and error states so the screen can keep showing the previous list, and it is null until the
     * first success.
     */
    private var concessionsResponse: BaseConcessionsResponse? = null

    fun getConcessionsResult() = concessionsResult
    fun getConcessionsResponse() = concessionsResponse

    fun loadConcessions(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?
    ) {
        val fetchSource = concessionsFetcher.loadGetConcession(
            credentials,
            cityId,
            clientDetails,
            riderId
        )
        // An ERROR with a null error and a SUCCESS with null data publish nothing.
        concessionsResult.addSource(fetchSource) {
            when (it.status) {
                // The first load reports loading with no data, while setConcession keeps the
                // cached list visible while it runs.
                Status.LOADING ->
                    concessionsResult.value = Resource.loading(null)
                Status.ERROR -> {
                    // The cached response is published rather than the failed data, and the "fail"
                    // impression lists names from that cached list.
                    it.error?.let { error ->
                        concessionsResult.value = Resource.error(error, concessionsResponse)
                        MParticleTracker.getInstance().trackAnalyticsLog(
                            ConcessionListImpressionAnalyticsLog(
                                impressionSource,
                                "fail",
                                ConcessionUtils.getEnabledNames(concessionsResponse?.concessionsSettings),
                                ConcessionUtils.getDisabledNames(concessionsResponse?.concessionsSettings)
                            )
                        )
                    }
                }
                Status.SUCCESS -> {
                    it.data?.let { response ->
                        handleConcessionsResponse(response)
                        // The value published is the cache that handleConcessionsResponse just
                        // set, so it includes the wav entry.
                        concessionsResult.value = Resource.success(concessionsResponse)
                    }
                }
                else -> {}
            }
        }
    }

    fun setConcession(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        concessionId: Int,
        setValue: Boolean,
        formInputFieldsMap: ArrayList<Map<String, String>>?,
        dynamicFields: List<ConcessionInputField>
    ) {
        val fetchSource = setConcessionFetcher.loadSetConcession(
            credentials,
            cityId,
            clientDetails,
            riderId,
            concessionId,
            setValue,
            formInputFieldsMap
        )
        // This source feeds the same stream as loadConcessions, so a toggle result replaces
        // whatever list the screen is showing.
        concessionsResult.addSource(fetchSource) {
            when (it.status) {
                Status.LOADING -> {
                    concessionsResult.value = Resource.loading(concessionsResponse)
                }
                Status.ERROR -> {
                    // The name is looked up by concessionId in the cached list. The state reported
                    // is the requested setValue, because the server gave none.
                    it.error?.let { error ->
                        MParticleTracker.getInstance().trackAnalyticsLog(
                            ConcessionToggleChangeResultAnalyticsLog(
                                concessionsResponse?.concessionsSettings?.let { setting -> setting[ConcessionUtils.indexOfId(concessionsResponse?.concessionsSettings,concessionId)]?.name },
                                ConcessionUtils.toOnOff(setValue),
                                "fail",
                                ConcessionUtils.getPositiveLengthKeys(dynamicFields),
                                ConcessionUtils.getZeroLengthKeys(dynamicFields)
                            )
                        )
                        concessionsResult.value = Resource.error(error, concessionsResponse)
                    }
                }
                Status.SUCCESS -> {
                    // Concession ids are strings, so they are parsed to Int to compare with
                    // concessionId.
                    it.data?.let { setConcessionResponse ->
                        val index = setConcessionResponse.concessionsSettings?.indexOfFirst { concession ->
                            concession.id.toInt() == concessionId
                        }
                        // Unlike the error path, the reported state is the isEnabled value that
                        // the server returned.
                        MParticleTracker.getInstance().trackAnalyticsLog(
                            ConcessionToggleChangeResultAnalyticsLog(
                                if (index != null) setConcessionResponse.concessionsSettings!![index]?.name else null,
                                ConcessionUtils.toOnOff(setConcessionResponse.concessionsSettings?.let { settings -> settings[ConcessionUtils.indexOfId(setConcessionResponse.concessionsSettings,concessionId)]?.isEnabled }),
                                "success",
                                ConcessionUtils.getPositiveLengthKeys(dynamicFields),
                                ConcessionUtils.getZeroLengthKeys(dynamicFields)
                            )
                        )
                        // The server list is passed through the same handling as a load, so the
                        // wav entry is put first again and the cache is replaced.
                        handleConcessionsResponse(setConcessionResponse)
                        concessionsResult.value = Resource.success(concessionsResponse)
                    }
                }
                else -> {}
            }
        }
    }

    fun updateWavRequired(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        isWavRequired: Boolean?,
        updateProfileResponseListener: ResponseListener<UpdateProfileResponse>,
        accountResponseListener: ResponseListener<GetAccountResponse>,
        accountErrorListener: ErrorListener
    ) {
        // The requested change is logged before anything is sent, with "concessions_list" as its
        // source.
        MParticleTracker.getInstance().trackAnalyticsLog(
            ConcessionToggleChangeAnalyticsLog(
                wavInfo?.wavTitle,
                ConcessionUtils.toOnOff(isWavRequired),
                "concessions_list",
                null,
                null
            )
        )
        // The shared cached profile is changed before the request is sent and rolled back if the
        // update fails, so the local cache keeps the server's value.
        val wasWavRequired =
            ViaRiderApplication.getInstance().accountManager.accountResponse2.riderAccount.riderProfile.isWavRequired()
        ViaRiderApplication.getInstance().accountManager.accountResponse2.riderAccount.riderProfile.setWavRequired(
            isWavRequired)
        // This is the same shared profile object, so the request sends the changed value and the
        // error callback can restore it in place.
        val profile =
            ViaRiderApplication.getInstance().accountManager.accountResponse2.riderAccount.riderProfile

        UpdateProfilePhoneRequest(
            credentials,
            cityId,
            profile,
            clientDetails,
            { response ->
                updateProfileResponseListener.onResponse(response)
                // After the profile is saved, the account is fetched again, and the wrapped
                // listener takes the new wavInfo from that fetch.
                GetAccountRequest(
                    credentials,
                    cityId,
                    clientDetails,
                    false,
                    wrapAccountResponseListener(accountResponseListener),
                    accountErrorListener
                ).send()

            }, { error ->
                profile.setWavRequired(wasWavRequired)
                // wavInfo is refreshed only after the account reload, so on failure it still holds
                // the state from before the toggle, and that state is what gets logged.
                MParticleTracker.getInstance().trackAnalyticsLog(
                    ConcessionToggleChangeResultAnalyticsLog(
                        this.wavInfo?.wavTitle,
                        ConcessionUtils.toOnOff(this.wavInfo?.isWav ?: false),
                        "fail",
                        null,
                        null
                    )
                )
                accountErrorListener.onErrorResponse(error)
            }).send()
    }

    /**
     * Attached to every list impression log; it stays null unless setImpressionSource has been
     * called.
     */
    private var impressionSource: String? = null
    fun getImpressionSource(): String? {
        return impressionSource
    }

    /**
     * Modifies the given response in place and then caches it, even when it is null, so a null
     * argument clears the cache. For example, with settings [A, B] and wavInfo.isWav true, the
     * list becomes [wav(-1, on), A, B]. If the list already starts with the wav entry, only that
     * entry's isEnabled is set from wavInfo. Without wavInfo or settings, no wav entry is added.
     */
    private fun handleConcessionsResponse(concessionsInfo: BaseConcessionsResponse?) {
        val concessionsSettings = concessionsInfo?.concessionsSettings
        if (wavInfo != null && concessionsInfo != null && concessionsSettings != null) {
            // Put the wav toggle at the top of the list unless it is already there
            if (concessionsSettings.firstOrNull()?.id != "-1") {
                // The id "-1" marks this entry, so a later pass over the same list finds it first
                // and does not insert it a second time.
                val wavDetails = ConcessionDetails(
                    "-1",
                    wavInfo?.wavTitle,
                    "",
                    wavInfo?.isWav ?: false,
                    true,
                    "",
                    "",
                    null,
                    arrayListOf()
                ).apply {
                    // Specific icons for account wav toggle
                    enabledIcon = R.drawable.ic_wav_toggle_enabled_account
                    disabledIcon = R.drawable.ic_wav_toggle_disabled_account
                }
                // A new list is built because the entry must come first and the server's entries
                // must follow in their own order.
                val concessionsList = ArrayList<ConcessionDetails>()
                concessionsList.add(wavDetails)
                concessionsList.addAll(concessionsSettings)
                concessionsInfo.concessionsSettings = concessionsList
            } else {
                // The wav toggle is already first in the list, only its state is updated
                concessionsSettings[0].isEnabled = wavInfo?.isWav ?: false
                concessionsInfo.concessionsSettings = concessionsSettings
            }
        }

        // The impression is logged after the wav entry has been inserted, so the enabled and
        // disabled names include it.
        MParticleTracker.getInstance().trackAnalyticsLog(
            ConcessionListImpressionAnalyticsLog(
                impressionSource,
                "success",
                ConcessionUtils.getEnabledNames(concessionsInfo?.concessionsSettings),
                ConcessionUtils.getDisabledNames(concessionsInfo?.concessionsSettings)
            )
        )
        concessionsResponse = concessionsInfo
    }

    fun setImpressionSource(source: String?) {
        impressionSource = source
    }

    /**
     * Source of the synthetic wav entry and of the wav analytics values. setWavInfo and
     * updateWavInfo both just replace it.
     */
    private var wavInfo: WavInfo? = null
    fun getWavInfo(): WavInfo? {
        return wavInfo
    }

    fun setWavInfo(wavInfo: WavInfo?) {
        this.wavInfo = wavInfo
    }

    /**
     * The caller's listener runs first, then the account's wavInfo is stored, then a success is
     * logged with that new state. Inside the caller's listener, getWavInfo therefore still returns
     * the old value.
     */
    private fun wrapAccountResponseListener(listener: ResponseListener<GetAccountResponse>) = ResponseListener<GetAccountResponse> {
        listener.onResponse(it)
        updateWavInfo(it.wavInfo)
        val trackingWavInfo = getWavInfo()
        MParticleTracker.getInstance().trackAnalyticsLog(
            ConcessionToggleChangeResultAnalyticsLog(
                trackingWavInfo?.wavTitle,
                ConcessionUtils.toOnOff(trackingWavInfo?.isWav ?: false),
                "success",
                null,
                null
            )
        )
    }

    /**
     * Called from the account reload wrapper; from the outside it behaves the same as setWavInfo.
     */
    fun updateWavInfo(wavInfo: WavInfo?) {
        this.wavInfo = wavInfo
    }
}
