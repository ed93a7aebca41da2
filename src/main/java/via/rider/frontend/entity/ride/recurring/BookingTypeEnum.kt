/*
 * Three booking types: immediate, scheduled, and the TODAY_NOW variant.
 */
package via.rider.frontend.entity.ride.recurring

enum class BookingTypeEnum {IMMEDIATE, SCHEDULED, TODAY_NOW}
