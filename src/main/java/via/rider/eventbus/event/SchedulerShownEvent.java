/*
 * Stateless marker class with only an implicit no-argument constructor.
 */
package via.rider.eventbus.event;

public class SchedulerShownEvent {
}
