/*
 * Holds the state for requesting timeslots. It tracks a request phase that starts at SEND_GET_CITY
 * unless the city lookup is skipped, and the timeslot methods to query. It also keeps the
 * responses keyed by string, plus counters for responses, errors and requests to make. The main
 * constructor sets the request count from the final methods list.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.model.BookingFlowStepsLoaderMode

class RequestingTimeslotsStatePayload : PrescheduleStatePayload {

    //Determines which request to build and send next
    enum class RequestPhase{
        SEND_GET_CITY,
        SEND_TIMESLOTS,
        ALL_SENT,
    }

    var requestPhase : RequestPhase =
        RequestPhase.SEND_GET_CITY
    /**
     * Defaults to a single empty-string method, so a payload built without a list still counts one
     * request.
     */
    var supportedTimeslotsMethods : List<String> = mutableListOf(DEFAULT_TIMESLOTS_PARAM)

    var timeslotsResponses : HashMap<String, PrescheduledTimeslotsResponse> = HashMap()

    var numOfTimeslotsResponses : Int = 0
    var numOfTimeslotsResponseErrors : Int = 0
    var numOfTimeslotsRequestsToMake : Int = 0

    var bookingTypes : List<BookingTypeEnum>? = null

    constructor() : super(){}

    constructor(proposalStatePayload: ProposalStatePayload,
                shouldGetCityFirst : Boolean
    ) : this(proposalStatePayload, mutableListOf(DEFAULT_TIMESLOTS_PARAM), null, shouldGetCityFirst)

    constructor(
                proposalStatePayload: ProposalStatePayload,
                supportedTimeslotsMethods : List<String>?,
                bookingTypes : List<BookingTypeEnum>?,
                shouldGetCityFirst : Boolean) : super(proposalStatePayload) {
        if (supportedTimeslotsMethods != null) {
            this.supportedTimeslotsMethods = supportedTimeslotsMethods
        }

        if (!shouldGetCityFirst) {
            requestPhase =
                RequestPhase.SEND_TIMESLOTS
        }
        // This is read after the null check, so a null list gives 1 and a list of three methods
        // gives 3.
        numOfTimeslotsRequestsToMake = this.supportedTimeslotsMethods.size
        this.bookingTypes = bookingTypes

        // Unlike the methods payload, this constructor does not take the loader mode from the
        // caller.
        this.setBookingFlowStepsLoaderMode(BookingFlowStepsLoaderMode.SCHEDULE_SKELETON)
    }

    companion object{
        private const val DEFAULT_TIMESLOTS_PARAM = ""
    }
}
