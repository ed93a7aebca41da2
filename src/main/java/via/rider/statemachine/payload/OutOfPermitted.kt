/*
 * In-zone status variant carrying optional button text and passing null to its parent.
 */
package via.rider.statemachine.payload

data class OutOfPermitted(val buttonText: String?) : InZoneStatus(null)
