package via.rider.statemachine.payload

/**
 * Whether the map camera is inside the service zone. Out-of-zone statuses may carry the text of the
 * out-of-zone button.
 */
sealed class InZoneStatus(val outOfZoneText: String?)

/** The camera is inside the zone. */
object InZone : InZoneStatus(null)

/** The camera is outside the zone. */
object OutOfZone : InZoneStatus(null)
