/*
 * Exposes two TicketRepository calls, fetching tickets and adding existing scanned tickets, as
 * MediatorLiveData streams of Resource. Each call takes the repository's LiveData and attaches it
 * as a source of its mediator. The observer maps LOADING to an empty loading resource and ERROR
 * with an error object to an error resource. SUCCESS with data first stores the response in a
 * lateinit field and then emits it. Reading a stored response before its first successful result
 * throws UninitializedPropertyAccessException.
 */
package via.rider.model.viewModel.statusmapB

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import via.rider.components.tickets.TicketRepository
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.e.ScanTicketDetails
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

/**
 * ViewModel for managing ticket operations
 */
class TicketsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The repository is created directly per ViewModel instance rather than injected.
     */
    private val ticketsRepository = TicketRepository()

    private val ticketsLiveData: MediatorLiveData<Resource<GetTicketsResponse>>
    private val addExistingTicketLiveData: MediatorLiveData<Resource<AddExistingTicketResponse>>

    /**
     * These fields are set only on SUCCESS or through the public setters, which do not emit to the
     * live data.
     */
    lateinit var ticketsResponseData: GetTicketsResponse
    lateinit var addExistingTicketResponseData: AddExistingTicketResponse

    init {
        ticketsLiveData = MediatorLiveData()
        addExistingTicketLiveData = MediatorLiveData()
    }

    fun addExistingTicket(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        ticketsDetails: List<ScanTicketDetails>
    ) {
        // The repository result reaches observers only while the mediator itself has an active
        // observer, because MediatorLiveData observes its sources only while active.
        val source: LiveData<Resource<AddExistingTicketResponse>> = ticketsRepository.addExistingTicket(
            credentials,
            cityId,
            clientDetails,
            ticketsDetails
        )

        // Every call adds its new source to this same mediator, so results from all calls arrive
        // on the one stream.
        getAddExistingTicketLiveData().addSource(
            source,
            Observer { addExistingTicketResource ->
                when (addExistingTicketResource.status) {
                    Status.SUCCESS -> {
                        // A SUCCESS with null data emits nothing, and observers keep the last
                        // state, for example loading.
                        val loadedTickets = addExistingTicketResource.data
                        if (loadedTickets != null) {
                            setAddExistingTicketResponse(loadedTickets)
                            // The emitted value is read back from the stored field, so observers
                            // and later getter calls see the same response object.
                            getAddExistingTicketLiveData().setValue(
                                Resource.success(getAddExistingTicketResponse())
                            )
                        }
                    }
                    Status.ERROR -> {
                        // An ERROR without an error object emits nothing, so observers stay on the
                        // previous state.
                        if (addExistingTicketResource.error != null) {
                            val error = addExistingTicketResource.error
                            if (error != null) {
                                getAddExistingTicketLiveData().setValue(
                                    Resource.error(error, null)
                                )
                            }
                        }
                    }
                    Status.LOADING -> {
                        // The loading resource carries no data, so an earlier successful response
                        // is not passed along while loading.
                        getAddExistingTicketLiveData().setValue(Resource.loading(null))
                    }
                }
            }
        )
    }

    fun getAddExistingTicketLiveData(): MediatorLiveData<Resource<AddExistingTicketResponse>> {
        return addExistingTicketLiveData
    }

    fun getAddExistingTicketResponse(): AddExistingTicketResponse {
        return addExistingTicketResponseData
    }

    /**
     * This follows the same source-to-mediator pattern as addExistingTicket, keyed by riderId
     * instead of scanned ticket details.
     */
    fun fetchTickets(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?
    ) {
        val source: LiveData<Resource<GetTicketsResponse>> = ticketsRepository.getTickets(
            credentials,
            cityId,
            clientDetails,
            riderId
        )

        getTicketsLiveData().addSource(
            source,
            Observer { ticketsResource ->
                when (ticketsResource.status) {
                    Status.SUCCESS -> {
                        val loadedTickets = ticketsResource.data
                        if (loadedTickets != null) {
                            setTicketsResponse(loadedTickets)
                            getTicketsLiveData().setValue(
                                Resource.success(getTicketsResponse())
                            )
                        }
                    }

                    Status.ERROR -> {
                        // As with adding tickets, an ERROR with a null error is dropped without
                        // emitting.
                        ticketsResource.error?.let { error ->
                            getTicketsLiveData().setValue(
                                Resource.error(error, null)
                            )
                        }
                    }

                    Status.LOADING -> {
                        getTicketsLiveData().setValue(
                            Resource.loading(null)
                        )
                    }
                }

            }
        )
    }

    fun getTicketsLiveData(): MediatorLiveData<Resource<GetTicketsResponse>> = ticketsLiveData

    /**
     * This throws if called before the first successful fetch or setTicketsResponse.
     */
    fun getTicketsResponse(): GetTicketsResponse {
        return ticketsResponseData
    }

    /**
     * This only replaces the stored value and does not notify observers of the live data.
     */
    fun setAddExistingTicketResponse(addExistingTicketResponse: AddExistingTicketResponse) {
        addExistingTicketResponseData = addExistingTicketResponse
    }

    fun setTicketsResponse(ticketsResponse: GetTicketsResponse) {
        ticketsResponseData = ticketsResponse
    }

}
