/*
 * Enumerates three assignment statuses: pending, failed or delayed assignment.
 */
package via.rider.frontend.entity.ride

enum class HeartBeatStatus {
    PENDING_FOR_ASSIGNMENT, FAILED_ASSIGNMENT, DELAYED_ASSIGNMENT
}
