package via.rider.eventbus.event;

/**
 * BlankEvent, an event without payload
 * use it to notify all listeners about an event
 */
public class BlankEvent {
}
