package via.rider.components.ticket

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse

/**
 * Wraps the concession repositories and routes each resource state to the caller's progress,
 * result and error observers.
 */
class ConcessionViewModel : ViewModel() {

    private val setConcessionRepository = SetConcessionRepository()
    private val getConcessionRepository = GetConcessionRepository()

    /**
     * progressObserver may be null here, unlike observeSetConcession; each call starts a new
     * request observed under the owner's lifecycle.
     */
    fun observeGetConcessions(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>?,
        observer: Observer<GetConcessionsResponse>,
        errorObserver: Observer<Exception>
    ) {
        getConcessionRepository.loadGetConcession(credentials, cityId, clientDetails, riderId)
            .observe(
                owner,
                ConcessionGetObserver(
                    progressObserver,
                    observer,
                    errorObserver
                )
            )
    }

    /**
     * concessionId is passed on as the concession type id; repeated calls send repeated requests,
     * each with its own observer.
     */
    fun observeSetConcession(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        concessionId: Int,
        enable: Boolean,
        inputFields: ArrayList<MutableMap<String, String>>?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>,
        observer: Observer<SetConcessionResponse>,
        errorObserver: Observer<Exception>
    ) {
        setConcessionRepository.loadSetConcession(
            credentials, cityId, clientDetails, riderId, concessionId, enable, inputFields
        ).observe(
            owner,
            ConcessionSetObserver(progressObserver, observer, errorObserver)
        )
    }
}
