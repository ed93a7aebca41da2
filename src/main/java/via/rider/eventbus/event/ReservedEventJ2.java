/*
 * Empty event type with no state; listeners can tell only its class.
 */
package via.rider.eventbus.event;

public class ReservedEventJ2 {
}
