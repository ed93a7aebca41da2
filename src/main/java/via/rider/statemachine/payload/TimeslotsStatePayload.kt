/*
 * Holds timeslot responses keyed by string, the booking types and a timeslot method string that
 * starts empty, built on the shared proposal payload.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsResponse

class TimeslotsStatePayload : PrescheduleStatePayload {

    var timeslotMethod : String = ""
    var timeslotsResponses : HashMap<String, PrescheduledTimeslotsResponse>? = HashMap()
    var bookingTypes : List<BookingTypeEnum>? = null

    constructor() : super(){}

    constructor(proposalStatePayload: ProposalStatePayload,
                timeslotsResponses : HashMap<String, PrescheduledTimeslotsResponse>?,
                bookingTypes : List<BookingTypeEnum>?
    ) : super(proposalStatePayload){
        // A null map leaves the empty default in place, so the field stays non-null after this
        // constructor even though its type allows null.
        if (timeslotsResponses != null) {
            this.timeslotsResponses = timeslotsResponses
        }
        this.bookingTypes = bookingTypes
    }
}
