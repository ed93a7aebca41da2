/*
 * Carries nothing; handlers get only the fact that it was posted.
 */
package via.rider.eventbus.event;

public class DropoffMarkerClickEvent {
}
