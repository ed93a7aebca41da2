package via.rider.statemachine.payload

import via.rider.frontend.response.PostRideDataResponse
import via.rider.model.RideFeedbackParcel

/**
 * Data of the rate-your-ride dialog: the post-ride data response, when already received, and the
 * feedback details of the ride.
 */
class RateYourRideDialogPayload(
    val postRideDataResponse: PostRideDataResponse?,
    val rideFeedbackParcel: RideFeedbackParcel?,
)
