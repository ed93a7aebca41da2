/*
 * Holds the state for fetching the supported timeslot methods. Its request phase starts at
 * SEND_GET_CITY unless the caller skips the city lookup, and it records whichever loader mode the
 * caller passes.
 */
package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

//Used to collect the supported timeslot methods
class RequestingTimeslotsMethodsStatePayload : PrescheduleStatePayload{

    //Determines which request to build and send next
    enum class RequestPhase{
        SEND_GET_CITY,
        SEND_TIMESLOTS_METHODS,
        ALL_SENT,
    }


    /**
     * The city request is sent before the methods request unless the constructor moves the phase
     * straight to SEND_TIMESLOTS_METHODS.
     */
    var requestPhase : RequestPhase =
        RequestPhase.SEND_GET_CITY
    var timeslotMethod : String = ""

    var isSpinnerMode : Boolean = true

    constructor() : super(){}

    constructor(proposalStatePayload: ProposalStatePayload,
                shouldGetCityFirst: Boolean,
                bookingFlowStepsLoaderMode: BookingFlowStepsLoaderMode
    ) : super(proposalStatePayload) {
        if (!shouldGetCityFirst){
            requestPhase = RequestPhase.SEND_TIMESLOTS_METHODS
        }

        this.setBookingFlowStepsLoaderMode(bookingFlowStepsLoaderMode)
    }
}
