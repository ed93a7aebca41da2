package via.rider.activities.tickets

/**
 * Stage of the web tickets flow, sent as the stage of the web verification request.
 */
enum class WebTicketsStage(val stage: String) {
    /**
     * These strings are sent as they stand; renaming a constant leaves them unchanged.
     */
    RIDER_TICKETS("rider_tickets"),
    PURCHASE_TICKETS("purchase_tickets"),
    ADD_TICKET("add_ticket")
}
