/*
 * Response listing tickets with a title, subtitle and texts for an empty list or a failed load,
 * passing only uuid to BaseResponse.
 */
package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.e.Ticket
import via.rider.infra.frontend.response.BaseResponse

/**
 * Every property is nullable, and ticketsSubTitle alone is var, so it can be overwritten after
 * deserialization.
 */
data class GetTicketsResponse(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("ticket_data_list") val ticketsList: List<Ticket>?,
    @JsonProperty("title") val ticketsTitle: String?,
    @JsonProperty("sub_title") var ticketsSubTitle: String?,
    @JsonProperty("no_ticket_message") val noTicketsMessage: String?,
    @JsonProperty("load_ticket_failed_message") val ticketLoadingErrorMessage: String?,
) : BaseResponse(uuid)
