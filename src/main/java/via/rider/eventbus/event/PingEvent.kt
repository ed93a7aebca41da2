/*
 * Member-less event class; any meaning comes solely from its type.
 */
package via.rider.eventbus.event

class PingEvent
