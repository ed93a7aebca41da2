/*
 * Response to adding an existing ticket, mapping four JSON keys, of which only uuid reaches
 * BaseResponse.
 */
package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.e.ActivationState
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/**
 * validationStatus is the only non-nullable property, and announcement defaults to null when not
 * supplied.
 */
data class AddExistingTicketResponse(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("validation_status") val validationStatus: String,
    @JsonProperty("ticket_details") val ticketsDetails: ActivationState?,
    @JsonProperty("announcement") val announcement: Announcement? = null
) : BaseResponse(uuid)
