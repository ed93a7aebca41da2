/*
 * Wraps two server calls as LiveData streams of Resource: fetching a multileg proposal, and
 * cancelling one event of a pre-scheduled recurring ride series. Each method returns a fresh
 * anonymous NetworkBoundResource whose binder builds the request inside createCall from the
 * arguments captured by the closure. asLiveData hands the caller the observable result. Both
 * resources override cancelWhenInactive to return false.
 */
package via.rider.activities.multileg

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.CancelRecurringPreScheduledRideRequest
import via.rider.frontend.request.MultilegProposalRequest
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Multileg repository is responsible of communication with the server.
 */
internal class MultilegRepository {

	fun fetchMultilegProposal(
			whoAmI: WhoAmI?,
			rideId: Long?,
			clientInfo: ClientInfo?,
			routeId: String?,
			proposalId: String?
							 ): LiveData<Resource<MultilegProposalResponse>> {
		return object : NetworkBoundResource<MultilegProposalResponse>() {
			override fun getNetworkBinder(): NetworkResourceBinder<MultilegProposalResponse> {
				return object : NetworkResourceBinder<MultilegProposalResponse> {
					/**
					 * The two positional nulls between routeId and proposalId are fixed here, so
					 * callers of fetchMultilegProposal cannot set them.
					 */
					override fun createCall(): BaseRequest<MultilegProposalResponse, *> {
						return MultilegProposalRequest(whoAmI, rideId, clientInfo, routeId, null,
								null, proposalId
													  )
					}
				}
			}

			override val cancelWhenInactive: Boolean
				get() = false
		}.asLiveData()
	}

	fun cancelPrescheduledRecurringSeriesRide(
			whoAmI: WhoAmI?,
			rideId: Long?,
			clientInfo: ClientInfo?,
			eventId: Long
											 ): LiveData<Resource<CancelPrescheduledRecurringSeriesRideResponse>> {
		return object : NetworkBoundResource<CancelPrescheduledRecurringSeriesRideResponse>() {
			override fun getNetworkBinder(): NetworkResourceBinder<CancelPrescheduledRecurringSeriesRideResponse> {
				return object : NetworkResourceBinder<CancelPrescheduledRecurringSeriesRideResponse> {
					override fun createCall(): BaseRequest<CancelPrescheduledRecurringSeriesRideResponse, *> {
						// Besides identity, ride and client info, only eventId comes from the
						// caller; the false flag and the two trailing nulls are the same for every
						// cancellation made through this method.
						return CancelRecurringPreScheduledRideRequest(whoAmI, rideId, eventId,
								false, clientInfo, null, null
																	 )
					}
				}
			}

			override val cancelWhenInactive: Boolean
				get() = false
		}.asLiveData()
	}
}
